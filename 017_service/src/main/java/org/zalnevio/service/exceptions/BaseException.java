package org.zalnevio.service.exceptions;

/**
 * Common checked base of the service exceptions.
 */
public class BaseException extends Exception {
}
