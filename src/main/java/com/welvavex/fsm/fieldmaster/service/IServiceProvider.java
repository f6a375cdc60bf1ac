package com.welvavex.fsm.fieldmaster.service;

import android.os.Bundle;

/**
 * A background task provider run by ServiceHelperBase. Results and errors go back by filling the
 * given Bundle.
 */
public interface IServiceProvider {

    String RunTask(int methodId, Bundle args);
}
