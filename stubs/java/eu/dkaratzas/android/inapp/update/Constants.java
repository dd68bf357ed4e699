/*
 * The two update modes.
 */
package eu.dkaratzas.android.inapp.update;

/**
 * Stand-in for the in-app update library's constants.
 */
public class Constants {

    public enum UpdateMode {
        FLEXIBLE,
        IMMEDIATE
    }
}
