package org.zalnevio.service.exceptions;

public class VersionMismatch extends BaseException {
}
