/*
 * Gives every test subclass a fresh driver before each test and closes it afterwards. Subclasses
 * launch the activity themselves and keep it in the shared field.
 */
package com.solrivik.radiotuner;

import com.solrivik.radiotuner.activities.MainActivity;

import org.junit.After;
import org.junit.Before;

/** What every test of the app shares: the driver with its stand-in server, and the launched screen. */
public abstract class AppTest {

    AppDriver driver;
    MainActivity activity;

    @Before
    public void startServer() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        driver.close();
    }
}
