package org.zalnevio.service.exceptions;

public class ServiceFailure extends BaseException {
}
