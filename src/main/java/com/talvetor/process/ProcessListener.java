package com.talvetor.process;

/**
 * Told when a long piece of work, such as applying an effect, starts and ends. Both calls come on
 * the UI thread.
 */
public interface ProcessListener {
    void onProcessStart();

    void onProcessEnd();
}
