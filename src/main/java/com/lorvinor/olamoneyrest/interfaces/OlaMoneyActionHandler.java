package com.lorvinor.olamoneyrest.interfaces;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;

import java.util.Map;

/**
 * Host-app hooks that the library calls through the session: an action code to run, a call with
 * data that answers through the callback, session values the host holds, and Ola Pay.
 */
public interface OlaMoneyActionHandler {

    void execute(int action);

    void call(int action, Map<String, Object> data, OlaMoneyCallback callback);

    Object getSessionInfo(int action);

    void executeOlaPay(AppCompatActivity activity, OlaMoneyCallback callback);
}
