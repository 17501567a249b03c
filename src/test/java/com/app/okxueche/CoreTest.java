/*
 * Exercises the shared request and screen set-up under Robolectric. Each test sends a request
 * through GetTask or PostTask to a StubServer started in setUp, whose two routes either echo the
 * request parameters or fail with an error code and message. The answer reaches a GetUiChange
 * callback that fills the one-slot result array, and awaitResult polls that slot while idling the
 * main looper so callbacks posted to the main thread can run. The last test builds a real screen
 * to check its title and back arrow.
 */
package com.app.okxueche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.app.okxueche.activity.XcpqActivity;
import com.app.okxueche.base.BaseBean;
import com.app.okxueche.entiy.User;
import com.app.okxueche.server.StubServer;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.task.PostTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The base classes as the screens use them: requests through GetTask/PostTask, and BaseActivity's set-up. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private StubServer server;
    /**
     * One-element holder that the anonymous callbacks can write into, since they cannot assign a
     * local; awaitResult treats null as no answer yet, so a callback that delivers null looks the
     * same as a timeout.
     */
    private final Object[] result = new Object[1];

    @Before
    public void setUp() throws Exception {
        // Started before each test, so every test finds the two routes registered below.
        server = StubServer.start();
        // Replies with an "echo" object built from the request's parameters, so tests see every
        // parameter the task sent, including ones it adds itself such as studentId.
        server.route("/core/echo.do", req -> new JSONObject().put("echo", new JSONObject(req.params)));
        server.route("/core/refuse.do", req -> {
            // Throwing StubServer.Fail turns the call into an error reply; the error test expects
            // errorcode -2 and this message in the JSON that reaches the callback.
            throw new StubServer.Fail(-2, "您已报名");
        });
        MyApplication.init(RuntimeEnvironment.getApplication());
    }

    private GetTask.GetUiChange getResult() {
        return new GetTask.GetUiChange() {
            public void preUiChange(String s) {
            }

            public void lateUiChange(Object value) {
                result[0] = value;
            }
        };
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 seconds in all, idling the main looper on each pass
     * so posted callbacks run; it returns null if nothing arrived.
     */
    private Object awaitResult() throws InterruptedException {
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    private static Map<String, String> params(String k, String v) {
        Map<String, String> m = new HashMap<String, String>();
        m.put(k, v);
        return m;
    }

    @Test
    public void getTaskSendsParamsAndStudentIdToTheSetServer() throws Exception {
        // Logs in a student with id 7 so the task has a studentId to add; the echo must then hold
        // it as the string "7".
        User.constructUser(new JSONObject("{\"ret\":\"ok\",\"data\":{\"studentId\":7}}"));
        // The URL's own query (x=1), the passed map (page=2) and the studentId all arrive as
        // parameters; getMap is asked for the "echo" key and the callback receives that value as a
        // Map.
        GetTask.getInterface().getMap("http://app.example/core/echo.do?x=1", params("page", "2"), "echo", getResult());
        Map<?, ?> echo = (Map<?, ?>) awaitResult();
        assertEquals("2", echo.get("page"));
        assertEquals("1", echo.get("x"));
        assertEquals("7", echo.get("studentId"));
    }

    @Test
    public void postTaskSendsParamsAsDataAndNoStudentIdForAVisitor() throws Exception {
        PostTask.getInterface().getString("http://app.example/core/echo.do", params("name", "张三"), new PostTask.GetUiChange() {
            public void preUiChange(String s) {
            }

            public void lateUiChange(Object value) {
                result[0] = value;
            }
        });
        // PostTask hands back the raw reply text, with the echoed parameters under data.echo; no
        // studentId appears because no student is logged in here.
        JSONObject echo = new JSONObject((String) awaitResult()).getJSONObject("data").getJSONObject("echo");
        assertEquals("张三", echo.getString("name"));
        assertFalse(echo.has("studentId"));
    }

    @Test
    public void serverErrorReachesTheScreenAsItsEnvelope() throws Exception {
        GetTask.getInterface().getString("http://app.example/core/refuse.do", null, getResult());
        JSONObject json = new JSONObject((String) awaitResult());
        assertEquals(-2, json.getInt("errorcode"));
        try {
            // A nonzero errorcode must make isConnectedSuccess throw MyException carrying the
            // server's message; fail() catches the case where it returns normally.
            BaseBean.isConnectedSuccess(json);
            fail();
        } catch (MyException e) {
            assertEquals("您已报名", e.getMessage());
        }
    }

    @Test
    public void failedConnectionReachesTheScreenAsEmptyText() throws Exception {
        // The okxueche.server property, not the host in the URL, decides where requests go; port 1
        // on localhost refuses the connection, so the callback receives an empty string, and the
        // finally block restores the server origin.
        System.setProperty("okxueche.server", "http://127.0.0.1:1");
        try {
            GetTask.getInterface().getString("http://app.example/core/echo.do", null, getResult());
            assertEquals("", awaitResult());
        } finally {
            System.setProperty("okxueche.server", server.origin);
        }
    }

    @Test
    public void screenGetsItsInjectedViewsAndTheBackArrowClosesIt() {
        // setup() takes the screen through create, start and resume, after which the shared title
        // view and back arrow must already be wired.
        XcpqActivity activity = Robolectric.buildActivity(XcpqActivity.class).setup().get();
        assertEquals("学车排期", ((TextView) activity.findViewById(R.id.nav_title)).getText().toString());
        activity.findViewById(R.id.nav_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
