package com.solrivik.radiotuner.utils;

/**
 * A station-loading task. The tabs only declare a field of this type; they load their stations
 * with Volley.
 */
public class RadioTask {
}
