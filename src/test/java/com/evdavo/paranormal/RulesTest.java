package com.evdavo.paranormal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evdavo.android.core.model.NowPlaying;
import com.evdavo.android.core.model.Program;
import com.evdavo.android.core.model.api.NewsEntity;
import com.evdavo.android.core.model.api.NowPlayingEntity;
import com.evdavo.android.core.service.repository.ApplicationRepository;
import com.evdavo.android.core.task.ws.WebServiceTask;
import com.evdavo.android.core.ui.NewsAdapter;
import com.evdavo.paranormal.app.DispatchActivity;
import com.google.gson.Gson;
import com.gregmarut.android.commons.task.TaskCallBackAdapter;
import com.gregmarut.resty.exception.WebServiceException;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** The rules the jobs rest on. */
public class RulesTest extends AppCase {

    private static final Gson GSON = new Gson();

    @Test
    public void repositoryKeepsFavouritesInOrderButReadsAnotherInstallsFileAsNothing() {
        final ApplicationRepository repository = new ApplicationRepository(host.app);
        saveFavourites(302, 301);
        assertEquals(Arrays.asList(302, 301), new ArrayList<>(repository.getFavoritePrograms().getProgramIDs()));
        host.app.getSharedPreferences("preferences", 0).edit().putString("uuid", "another-install").commit();
        assertNull(new ApplicationRepository(host.app).getFavoritePrograms());
    }

    @Test
    public void nowPlayingSortPutsFavouritesFirstInServerOrder() {
        final NowPlaying nowPlaying = new NowPlaying(GSON.fromJson(
                "{\"programs\": [{\"programID\": 1}, {\"programID\": 2}, {\"programID\": 3}, {\"programID\": 4}]}", NowPlayingEntity.class));
        nowPlaying.sort(new HashSet<>(Arrays.asList(4, 2)));
        assertEquals(Arrays.asList(2, 4, 1, 3), ids(nowPlaying));
        nowPlaying.sort(null);
        assertEquals(Arrays.asList(1, 2, 3, 4), ids(nowPlaying));
    }

    private static List<Integer> ids(NowPlaying nowPlaying) {
        return nowPlaying.getPrograms().stream().map(Program::getProgramID).collect(Collectors.toList());
    }

    @Test
    public void filterKeepsTextMatchesIgnoringCaseAndNullClearsIt() {
        final NewsAdapter adapter = new NewsAdapter(host.app, GSON.fromJson(
                "[{\"headline\": \"Lights over the lake\"}, {\"headline\": \"Haunted inn\"}, {\"headline\": \"Northern lights\"}]", NewsEntity[].class));
        adapter.filter("LIGHTS");
        assertEquals(2, adapter.getCount());
        assertEquals("Northern lights", adapter.getItem(1).getHeadline());
        adapter.filter("ghost");
        assertEquals(0, adapter.getCount());
        adapter.filter(null);
        assertEquals(3, adapter.getCount());
    }

    @Test
    public void webServiceTaskTellsItsOwnHandlerBeforeListenersAndNullOnFailure() {
        final List<String> events = new CopyOnWriteArrayList<>();
        run(new WebServiceTask<String, String>() {
            @Override
            protected String callWebservice(String param) {
                return "got " + param;
            }

            @Override
            protected void onSuccess(String result) {
                events.add("success " + result);
            }
        }, events, "x");
        run(new WebServiceTask<String, String>() {
            @Override
            protected String callWebservice(String param) throws WebServiceException {
                throw new WebServiceException("down");
            }

            @Override
            protected void onFail(WebServiceException exception) {
                events.add("fail " + exception.getMessage());
            }
        }, events, "y");
        assertEquals(Arrays.asList("success got x", "listener got x", "fail down", "listener null"), events);
    }

    private void run(WebServiceTask<String, String> task, List<String> events, String param) {
        final int before = events.size();
        task.addTaskCallBackListener(new TaskCallBackAdapter<String>() {
            @Override
            public void onPostExecute(String result) {
                events.add("listener " + result);
            }
        });
        task.execute(param);
        assertTrue(host.runUntil(() -> events.size() == before + 2, 5000));
    }

    @Test
    public void shortCodePatternTakesTypeIdAndOptionalActionOnly() throws Exception {
        final Field field = DispatchActivity.class.getDeclaredField("SHORT_CODE_PATTERN");
        field.setAccessible(true);
        final Pattern pattern = (Pattern) field.get(null);
        Matcher matcher = pattern.matcher("http://127.0.0.1:8642/n/lights");
        assertTrue(matcher.find());
        assertEquals(Arrays.asList("n", "lights", null), Arrays.asList(matcher.group(1), matcher.group(2), matcher.group(3)));
        matcher = pattern.matcher("https://127.0.0.1:8642/p/sam/a?from=mail");
        assertTrue(matcher.find());
        assertEquals(Arrays.asList("p", "sam", "a"), Arrays.asList(matcher.group(1), matcher.group(2), matcher.group(3)));
        for (String other : new String[]{"http://127.0.0.1:8642/x/lights", "http://127.0.0.1:8642/n/", "http://example.com/n/lights",
                "ftp://127.0.0.1:8642/p/sam", "http://127.0.0.1:8642/api/n/lights"}) {
            assertFalse(other, pattern.matcher(other).find());
        }
    }
}
