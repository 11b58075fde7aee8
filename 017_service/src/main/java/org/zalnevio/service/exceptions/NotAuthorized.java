package org.zalnevio.service.exceptions;

public class NotAuthorized extends BaseException {
}
