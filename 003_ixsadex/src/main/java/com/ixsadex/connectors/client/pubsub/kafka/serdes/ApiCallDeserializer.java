package com.ixsadex.connectors.client.pubsub.kafka.serdes;

import com.google.protobuf.InvalidProtocolBufferException;
import com.ixsadex.fusion.proto.connectors.plugin.PluginProtos.ApiCall;

import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.serialization.Deserializer;

public class ApiCallDeserializer implements Deserializer<ApiCall> {

  @Override
  public ApiCall deserialize(String topic, byte[] data) {
    if (data == null) {
      return null;
    }
    try {
      return ApiCall.parseFrom(data);
    } catch (InvalidProtocolBufferException e) {
      throw new SerializationException("Bad ApiCall on topic " + topic, e);
    }
  }
}
