package com.pelnerex.ai.audiorecordlib.activity;

/** The screen that BeginTestActivity's result intents name. */
public class TestActivity extends BaseActivity {
}
