package org.zalnevio.service.exceptions;

public class InvalidToken extends BaseException {
}
