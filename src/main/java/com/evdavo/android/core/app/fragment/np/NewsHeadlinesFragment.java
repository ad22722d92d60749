/*
 * Lists news headlines for the configured channel and opens a tapped article in
 * NewsArticleActivity with its headline and URL. Articles are fetched by the inner FetchNewsTask
 * through NewsProxy. At most one task runs at a time, because fetchNewsTask stays set until
 * success, failure or cancellation clears it. The fetched array is kept in newsEntities so onStart
 * can render it again without a new download. Each render builds a fresh NewsAdapter and reapplies
 * the current search text. The progress dialog made in onCreate is shown by refreshList(true),
 * which onStart calls when nothing has been fetched yet, and every task outcome dismisses it.
 */
package com.evdavo.android.core.app.fragment.np;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gregmarut.resty.exception.WebServiceException;
import com.evdavo.android.core.Configuration;
import com.evdavo.android.core.R;
import com.evdavo.android.core.app.activity.NewsArticleActivity;
import com.evdavo.android.core.model.api.NewsEntity;
import com.evdavo.android.core.service.rest.NewsProxy;
import com.evdavo.android.core.service.rest.ProxyFactory;
import com.evdavo.android.core.task.ws.WebServiceTask;
import com.evdavo.android.core.ui.NewsAdapter;
import com.evdavo.android.core.util.AlertDialogUtil;
import com.evdavo.android.core.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class NewsHeadlinesFragment extends BaseNPFragment implements Filterable
{
    private ListView newsListView;
    private NewsAdapter newsAdapter;

    private NewsEntity[] newsEntities;
    /**
     * The search text, also applied to the adapter of each later render.
     */
    private String filter;

    private SwipeRefreshLayout refreshList;
    private FetchNewsTask fetchNewsTask;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once and reused by every blocking refresh; onDestroy cancels it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.msg_ttl_loading);
        progressDialog.setMessage(getResources().getString(R.string.msg_downloading_content));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);

        refreshList = rootView.findViewById(R.id.refreshList);
        newsListView = rootView.findViewById(R.id.newsList);

        // Pull-to-refresh fetches without the dialog, relying on the layout's own spinner.
        refreshList.setOnRefreshListener(() -> refreshList(false));

        //setup the list view of all the news
        newsListView.setOnItemClickListener((parent, view, position, id) -> {
            //fetch the selected news article
            NewsEntity newsArticle = (NewsEntity) parent.getItemAtPosition(position);

            //launch an activity to display the news with a given URL an title
            Intent intent = new Intent(getActivity(), NewsArticleActivity.class);
            intent.putExtra("extra_news_headline", newsArticle.getHeadline());
            intent.putExtra("extra_news_url", newsArticle.getUrl());
            getActivity().startActivity(intent);
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops a download still in flight before the fragment goes away.
        if(fetchNewsTask != null) {
            fetchNewsTask.cancel(true);
        }

        progressDialog.cancel();

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();


        //if we already have the news so just render it
        if(getNewsEntities() != null) {
            renderList(getNewsEntities());
        } else {
            //otherwise we need to go fetch it
            refreshList(true);
        }
    }

    @Override
    protected int getTitleResource() {
        return R.string.ttl_news;
    }

    @NonNull
    @Override
    public Set<MenuItemType> getSupportedMenuItems() {
        return new HashSet<>(Collections.singletonList(MenuItemType.SEARCH));
    }

    @Override
    public void applyFilter(@NonNull String filter) {
        // Stored even when no adapter exists yet, so renderList can apply it later.
        this.filter = filter;
        // The adapter is null until the first render; the text is applied to it then.
        if(newsAdapter != null) {
            newsAdapter.filter(filter);
        }
    }

    /**
     * The dialog is shown even when a fetch is already running; that fetch's callback dismisses it
     * when it ends.
     */
    public void refreshList(boolean showProgress) {
        if(showProgress) {
            progressDialog.show();
        }

        refreshList();
    }

    public void refreshList() {

        // Guard so that repeated refreshes during a download do not start a second task; each task
        // callback sets the field back to null.
        if(fetchNewsTask == null) {
            fetchNewsTask = new FetchNewsTask();
            Log.d(getClass().getSimpleName(), "Fetching News content");
            fetchNewsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public NewsEntity[] getNewsEntities() {
        return newsEntities;
    }

    public void setNewsEntities(NewsEntity[] newsEntities) {
        this.newsEntities = newsEntities;
    }

    protected void renderList(@NonNull NewsEntity[] newsEntities) {
        Log.d(getClass().getSimpleName(), "Rendering News list");
        //set the new list of news entities and then render the adapter
        newsAdapter = new NewsAdapter(getActivity(), newsEntities);
        // Reapplies the last search text so a refresh keeps the user's filter; it is still null if
        // applyFilter has not been called.
        newsAdapter.filter(filter);
        newsListView.setAdapter(newsAdapter);
    }

    private class FetchNewsTask extends WebServiceTask<Void, NewsEntity[]> {

        private NewsProxy newsProxy;

        public FetchNewsTask() {
            newsProxy = ProxyFactory.getInstance().getNewsProxy();
        }

        @Override
        protected NewsEntity[] callWebservice(Void params) throws WebServiceException {
            //fetch the news articles for the configured channel
            return newsProxy.getNewsArticles(Configuration.getInstance().getChannel());
        }

        @Override
        protected void onSuccess(NewsEntity[] entities) {
            // A null response keeps the old list on screen but still ends the dialog and spinner.
            if(entities != null) {
                setNewsEntities(entities);
                renderList(getNewsEntities());
            }

            progressDialog.dismiss();
            refreshList.setRefreshing(false);
            fetchNewsTask = null;
        }

        @Override
        protected void onFail(WebServiceException exception) {
            // A failure shows the default connection error through AlertDialogUtil, then ends the
            // refresh the same way success does.
            AlertDialogUtil.showDefaultConnectionErrorAndFinish(getActivity(), true);
            progressDialog.dismiss();
            refreshList.setRefreshing(false);
            fetchNewsTask = null;
        }

        @Override
        protected void onCancelled(NewsEntity[] entities) {
            // Cancellation, as from onDestroy, ends the refresh without rendering anything.
            super.onCancelled(entities);
            progressDialog.dismiss();
            refreshList.setRefreshing(false);
            fetchNewsTask = null;
        }
    }
}
