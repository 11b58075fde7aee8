package org.zalnevio.service.exceptions;

public class InvalidRequest extends BaseException {
}
