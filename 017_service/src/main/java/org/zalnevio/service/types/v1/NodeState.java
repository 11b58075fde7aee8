package org.zalnevio.service.types.v1;

/**
 * Named by the binding, which maps none of its values; nothing in this part uses a constant.
 */
public enum NodeState {
}
