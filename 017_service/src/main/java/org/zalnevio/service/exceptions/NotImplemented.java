package org.zalnevio.service.exceptions;

public class NotImplemented extends BaseException {
}
