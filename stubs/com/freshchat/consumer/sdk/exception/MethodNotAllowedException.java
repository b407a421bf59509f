// Stand-in for the Freshchat SDK's MethodNotAllowedException.
package com.freshchat.consumer.sdk.exception;

public class MethodNotAllowedException extends Exception {
}
