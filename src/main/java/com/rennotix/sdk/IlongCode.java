/*
 * Callback result codes, plus 200 for a successful server reply.
 */
package com.rennotix.sdk;

public interface IlongCode {
    int   INIT_SUCCESS     = 0;
    int   INIT_FAILED      = 1;
    int   S2C_SUCCESS_CODE = 200;
    int   PAY_FAILED       = 0;
    int   PAY_SUCCESS      = 1;
}
