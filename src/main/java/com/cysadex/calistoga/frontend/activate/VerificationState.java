package com.cysadex.calistoga.frontend.activate;

/**
 * The different verification states.
 *
 */
enum VerificationState {
  /**
   * The trailing comma after NONE is legal Java and adds no constant.
   */
  WAITING, PASS, FAIL, NONE,
}
