package com.velrilin.docvilla.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velrilin.docvilla.doctor.app.HomeActivity;
import com.velrilin.docvilla.doctor.login.LoginActivity;
import com.velrilin.docvilla.doctor.login.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.api.PreferenceStore;

public class StartJobTest extends AppTestCase {

    @Test
    public void fetchesStatesOnceAndOpensSignInWithoutToken() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("login to open", () -> main.isFinishing());
        Intent next = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PreferenceStore.getInstance(main).getObjectList("states-key-v2").size() > 0);
    }

    @Test
    public void signsInAndOpensHome() {
        LoginActivity login = signIn();
        assertTrue(login.isFinishing());
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(USER, session.userName);
        assertEquals("https://localhost", session.encounterId);
    }
}
