package com.evdavo.paranormal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionManager;
import android.media.session.MediaSessionManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Does Android's part for the app under Robolectric, and no more: it launches the activities the
 * app starts, creates the services it starts or binds and answers each bind with what the service
 * returns for the bind's intent, hands a media controller's buttons to its session, destroys what
 * finishes or stops itself, and runs the main looper and its clock.
 */
public class Host {

    public static final int SERVER_PORT = 8642;

    private static Process server;

    public final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    /** Activities from the bottom of the stack to the top. */
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    public final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /** Every service intent the app started, in order. */
    public final List<Intent> startedServices = new ArrayList<>();
    /** The intents of the binds, which Robolectric also lists with the started services. */
    private final Set<Intent> binds = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * Robolectric answers a bind with what it keeps for the bind's intent: here what the service,
     * created if need be, returns for that intent. Its media session service is a stand-in that
     * drops every call: here a controller's media button reaches the session's callback.
     */
    public Host() {
        try {
            final Field answers = ShadowInstrumentation.class.getDeclaredField("serviceConnectionDataForIntent");
            answers.setAccessible(true);
            answers.set(shadowOf(ShadowInstrumentation.getInstrumentation()), new HashMap<Intent.FilterComparison, Object>() {
                @Override
                public Object getOrDefault(Object key, Object none) {
                    final Intent intent = ((Intent.FilterComparison) key).getIntent();
                    binds.add(intent);
                    shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), serviceFor(intent).get().onBind(intent));
                    return remove(key);
                }
            });
            final Field sessions = MediaSessionManager.class.getDeclaredField("mService");
            sessions.setAccessible(true);
            sessions.set(app.getSystemService(MediaSessionManager.class), stand(ISessionManager.class, "createSession",
                    (manager, create, session) -> stand(ISession.class, "getController",
                    (proxy, get, none) -> stand(ISessionController.class, "sendMediaButton", (controller, send, button) -> {
                        ((ISessionCallback) session[1]).onMediaButtonFromController((String) button[0], android.os.Process.myPid(), android.os.Process.myUid(),
                                new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) button[1]));
                        return true;
                    }))));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A system interface whose named call answers as given, and the others as Robolectric's stand-in does. */
    private static <T> T stand(Class<T> type, String call, InvocationHandler answer) {
        final T others = ReflectionHelpers.createDeepProxy(type);
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) ->
                method.getName().equals(call) ? answer.invoke(proxy, method, args) : method.invoke(others, args)));
    }

    /** Starts the stand-in API server unless one already answers on its port. */
    public static synchronized void ensureServer() throws Exception {
        if (serverAnswers()) {
            return;
        }
        server = new ProcessBuilder("python3", "stubs/server/server.py", String.valueOf(SERVER_PORT))
                .redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 100 && !serverAnswers(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean serverAnswers() {
        try (Socket ignored = new Socket("127.0.0.1", SERVER_PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        final ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        if (!activities.isEmpty() && !top().isFinishing()) {
            activities.get(activities.size() - 1).pause().stop();
        }
        activities.add(controller);
        controller.setup();
        return controller.get();
    }

    public <T extends Activity> T launch(Class<T> activityClass) {
        return launch(activityClass, new Intent(app, activityClass));
    }

    public Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> serviceClass) {
        final ServiceController<? extends Service> controller = services.get(serviceClass);
        return controller == null ? null : (T) controller.get();
    }

    /** Runs the host for the given time, a few milliseconds of clock at a time. */
    public void run(long millis) {
        runUntil(() -> false, millis);
    }

    /** Runs the host until the condition holds or the time is up; returns the condition. */
    public boolean runUntil(BooleanSupplier condition, long millis) {
        final long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    /** One turn: the looper and clock, then the activities and services the app asked for. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Intent intent;
        while ((intent = shadowApp.getNextStartedActivity()) != null) {
            startActivity(intent);
        }
        while ((intent = shadowApp.getNextStartedService()) != null) {
            if (!binds.remove(intent)) {
                startedServices.add(intent);
                serviceFor(intent).startCommand(0, 1);
            }
        }
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            destroyService(classOf(intent));
        }
        for (Class<?> serviceClass : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(serviceClass).get()).isStoppedBySelf()) {
                destroyService(serviceClass);
            }
        }
        final Activity shown = top();
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).get().isFinishing()) {
                activities.remove(i).close();
            }
        }
        if (top() != shown && top() != null) {
            activities.get(activities.size() - 1).restart().resume();
        }
    }

    /**
     * With CLEAR_TOP, the activities above an instance of the class finish, and so does that
     * instance for a new one, unless SINGLE_TOP hands it the intent.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void startActivity(Intent intent) {
        final Class activityClass = classOf(intent);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (activities.get(i).get().getClass() == activityClass) {
                    final boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
                    for (int j = activities.size() - 1; j > i || j == i && !singleTop; j--) {
                        activities.get(j).get().finish();
                    }
                    if (singleTop) {
                        activities.get(i).newIntent(intent);
                        return;
                    }
                    break;
                }
            }
        }
        launch(activityClass, intent);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private ServiceController<? extends Service> serviceFor(Intent intent) {
        final Class serviceClass = classOf(intent);
        ServiceController<? extends Service> controller = services.get(serviceClass);
        if (controller == null) {
            controller = Robolectric.buildService(serviceClass, intent).create();
            services.put(serviceClass, controller);
        } else {
            controller.withIntent(intent);
        }
        return controller;
    }

    private void destroyService(Class<?> serviceClass) {
        final ServiceController<? extends Service> controller = services.remove(serviceClass);
        if (controller != null) {
            controller.destroy();
        }
    }

    private Class<?> classOf(Intent intent) {
        final ComponentName component = intent.getComponent();
        try {
            return Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text the top screen shows, one visible text view a line. */
    public String screenText() {
        final StringBuilder text = new StringBuilder();
        if (top() != null) {
            collectText(top().getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    public List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
