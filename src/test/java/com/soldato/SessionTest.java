/*
 * Checks login and session checks directly, without UI. A wrong password yields no session, the
 * session cookie from a correct login is accepted by checkLogin with error 0, and an unknown
 * session id gets a non-zero error.
 */
package com.soldato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.soldato.stub.StubServer;
import com.soldato.util.network.retrofit.RetrofitClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * Each test starts StubServer again from its seed data.
     */
    @Before
    public void setUp() {
        TestSupport.startServer();
        StubServer.reset();
    }

    @Test
    public void loginGivesASessionThatTheApiAccepts() {
        // login returns null when the response has a non-zero error or no cookie.
        assertNull(TestSupport.login("alice", "wrong"));
        String session = TestSupport.login("alice", "alice123");
        assertNotNull(session);
        // toBlocking().first() waits for the first value the RxJava call emits.
        assertEquals(0, (int) RetrofitClient.getSoldatoApi().checkLogin(session)
                .toBlocking().first().getError());
        assertNotEquals(0, (int) RetrofitClient.getSoldatoApi().checkLogin("ci_session_id=nope")
                .toBlocking().first().getError());
    }
}
