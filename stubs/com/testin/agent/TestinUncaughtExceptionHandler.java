// Stand-in for the Testin crash agent (com.testin.agent): TestinUncaughtExceptionHandler, what
// CrashHandler hands a crash on to after reporting it, when one is set.
package com.testin.agent;

public interface TestinUncaughtExceptionHandler {

    void testinUncaughtException();
}
