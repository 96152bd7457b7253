/*
 * One callback pair: matchSuccess gets the MatchResponse, and matchError gets the failure.
 */
package com.velverex.jkrecording.mvp.view;

import com.velverex.jkrecording.net.response.MatchResponse;

public interface MatchView {
    void matchSuccess(MatchResponse matchResponse);

    void matchError(Throwable e);
}
