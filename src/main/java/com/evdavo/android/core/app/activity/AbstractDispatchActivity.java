/*
 * Turns an incoming link into a screen. On start it matches the intent's data string against the
 * pattern the subclass passes in, taking the type from group 1 and the entity id from group 2.
 * Type "n" starts a news lookup task and any other type starts a program lookup task, both on the
 * thread pool with the id. A found news item opens NewsArticleActivity, and a found program has
 * its shows fetched and its first show played. A failed lookup, a string with no match, or no data
 * at all sends the user to NowPlayingActivity instead.
 */
package com.evdavo.android.core.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.gregmarut.resty.exception.WebServiceException;
import com.evdavo.android.core.model.Program;
import com.evdavo.android.core.model.api.NewsEntity;
import com.evdavo.android.core.model.api.ProgramEntity;
import com.evdavo.android.core.service.exception.ShowsNotSetException;
import com.evdavo.android.core.task.ws.NewsShortCodeLookupTask;
import com.evdavo.android.core.task.ws.ProgramShortCodeLookupTask;
import com.evdavo.android.core.util.AudioLauncherUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class for activities that are matching and dispatching Talkstream Short Codes
 * <p/>
 * This activity will launch the {@link NowPlayingActivity} if no dispatch has
 * occurred.
 */
public abstract class AbstractDispatchActivity extends Activity {

    /**
     * Compared with the type group; any other value, including null when that group did not take
     * part in the match, goes to the program lookup.
     */
    public static final String TYPE_NEWS = "n";
    public static final String ACTION_PLAY_AUDIO = "a";

    /**
     * Indexes into the subclass's pattern, which must define at least three capturing groups,
     * because onStart reads group 3 and group(int) throws IndexOutOfBoundsException for a missing
     * group.
     */
    public static final int GROUP_TYPE = 1;
    public static final int GROUP_ID = 2;
    public static final int GROUP_ACTION = 3;

    private final Pattern shortCodePattern;

    /**
     * The pattern must be non-null, since onStart calls matcher on it.
     */
    public AbstractDispatchActivity(Pattern shortCodePattern) {
        this.shortCodePattern = shortCodePattern;
    }

    @Override
    protected void onStart() {
        super.onStart();

        String dataString = this.getIntent().getDataString();

        if ((dataString != null) && !dataString.isEmpty()) {

            Matcher matcher = this.shortCodePattern.matcher(dataString);

            // find() rather than matches(), so the code may sit anywhere inside the string, such
            // as at the end of a full URL.
            if (matcher.find()) {
                String type = matcher.group(GROUP_TYPE);
                String entityUuid = matcher.group(GROUP_ID);
                matcher.group(GROUP_ACTION);

                if (TYPE_NEWS.equals(type)) {

                    // Both callbacks reach back to this activity, so the lookup result decides
                    // which screen replaces it.
                    new NewsShortCodeLookupTask() {
                        @Override
                        protected void onSuccess(NewsEntity newsEntity) {
                            AbstractDispatchActivity.this.gotoNewsActivity(newsEntity);
                        }

                        @Override
                        protected void onFail(WebServiceException e) {
                            AbstractDispatchActivity.this.gotoMainActivity();
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entityUuid);
                } else {

                    new ProgramShortCodeLookupTask() {
                        @Override
                        protected void onSuccess(ProgramEntity programEntity) {
                            AbstractDispatchActivity.this.gotoProgramActivity(programEntity);
                        }

                        @Override
                        protected void onFail(WebServiceException e) {
                            AbstractDispatchActivity.this.gotoMainActivity();
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entityUuid);
                }
            } else {
                gotoMainActivity();
            }
        } else {
            gotoMainActivity();
        }
    }

    /**
     * Fetches the shows of the given program and starts playing the first one
     */
    protected void gotoProgramActivity(ProgramEntity programEntity) {
        //launch audio
        final Program program = new Program(programEntity);
        // The lambda runs once the shows have loaded, so this activity stays open until playback
        // is launched.
        program.fetchShows(() -> {
            try {
                // A program with no shows makes getFirstShow throw ShowsNotSetException, and the
                // catch sends the user to the main screen.
                AudioLauncherUtil.playShow(program, program.getFirstShow(), AbstractDispatchActivity.this,
                        true);
            } catch (ShowsNotSetException e) {
                //this is a dead show
                gotoMainActivity();
            }
            finish();
        });
    }

    /**
     * Sends the user to the {@link com.evdavo.android.core.app.activity.NewsArticleActivity}
     */
    protected void gotoNewsActivity(NewsEntity newsEntity) {
        Intent newsIntent = new Intent(this, NewsArticleActivity.class);
        // NewsArticleActivity loads the page from "extra_news_url", so these key strings must
        // match the ones read there.
        newsIntent.putExtra("extra_news_headline", newsEntity.getHeadline());
        newsIntent.putExtra("extra_news_url", newsEntity.getUrl());
        this.startActivity(newsIntent);
        this.finish();
    }

    /**
     * Sends the user off to the {@link NowPlayingActivity}
     */
    protected void gotoMainActivity() {
        Intent mainActivityIntent = new Intent(this, NowPlayingActivity.class);
        this.startActivity(mainActivityIntent);
        // Finishing removes the dispatch screen, so Back does not return to it.
        this.finish();
    }
}
