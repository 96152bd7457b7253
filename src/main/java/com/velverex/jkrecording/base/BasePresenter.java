/*
 * Lifecycle pair shared by presenters: subscribe and unSubscribe.
 */
package com.velverex.jkrecording.base;

public interface BasePresenter {

    void subscribe();

    void unSubscribe();
}
