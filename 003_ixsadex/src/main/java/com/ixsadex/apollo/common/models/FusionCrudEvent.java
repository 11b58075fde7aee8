package com.ixsadex.apollo.common.models;

import com.ixsadex.apollo.names.FusionResourceType;

/**
 * Tells that a server resource was updated or deleted.
 */
public class FusionCrudEvent {

  public enum Type {
    UPDATE,
    DELETE
  }

  private Type type;
  private FusionResourceType fusionResourceType;
  private String objectId;

  public FusionCrudEvent() {
  }

  public FusionCrudEvent(Type type, FusionResourceType fusionResourceType, String objectId) {
    this.type = type;
    this.fusionResourceType = fusionResourceType;
    this.objectId = objectId;
  }

  public Type getType() {
    return type;
  }

  public void setType(Type type) {
    this.type = type;
  }

  public FusionResourceType getFusionResourceType() {
    return fusionResourceType;
  }

  public void setFusionResourceType(FusionResourceType fusionResourceType) {
    this.fusionResourceType = fusionResourceType;
  }

  public String getObjectId() {
    return objectId;
  }

  public void setObjectId(String objectId) {
    this.objectId = objectId;
  }
}
