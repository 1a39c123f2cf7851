package com.dortabex.center.application;

/**
 * Another name that screens use for {@link AppState}: its static fields are reached through it.
 */
public final class AppConfig extends AppState {

    private AppConfig() {
    }
}
