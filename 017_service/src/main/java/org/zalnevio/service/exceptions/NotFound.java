package org.zalnevio.service.exceptions;

public class NotFound extends BaseException {
}
