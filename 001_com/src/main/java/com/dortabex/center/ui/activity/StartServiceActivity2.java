package com.dortabex.center.ui.activity;

/**
 * The server starts this one for capture modes other than 1 and 3 (StartServiceActivity1 for
 * those); the code tells no other difference, so it starts the service the same way.
 */
public class StartServiceActivity2 extends StartServiceActivity1 {
}
