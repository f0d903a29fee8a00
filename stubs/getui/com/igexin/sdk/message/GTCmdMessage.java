// Stand-in for the push SDK (com.igexin.sdk), which no registry serves:
// the result of a command sent to the push server (the app only logs it).
package com.igexin.sdk.message;

/**
 * Carries no data here. The SDK's command result tells, through getAction, which command it
 * answers.
 */
public class GTCmdMessage {
}
