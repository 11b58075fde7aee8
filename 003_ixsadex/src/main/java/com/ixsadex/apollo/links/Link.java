package com.ixsadex.apollo.links;

/**
 * A typed link from a subject to an object.
 */
public class Link {
  public final String subject;
  public final String linkType;
  public final String object;

  public Link(String subject, String linkType, String object) {
    this.subject = subject;
    this.linkType = linkType;
    this.object = object;
  }
}
