package com.meldevo.components.MicrolinkSlave.utils;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class SerializationCompressUtilTest {

	@Test
	public void roundTripThroughGzip() throws Exception {
		List<Object> shared = new ArrayList<>(List.of("a", 1, 2L));
		HashMap<String, Object> graph = new HashMap<>();
		graph.put("first", shared);
		graph.put("second", shared);

		byte[] bytes = SerializationCompressUtil.objectToByteArray(graph);
		assertEquals((byte) 0x1f, bytes[0]);
		assertEquals((byte) 0x8b, bytes[1]);

		@SuppressWarnings("unchecked")
		HashMap<String, Object> copy = (HashMap<String, Object>) SerializationCompressUtil.byteArray2object(bytes);
		assertEquals(graph, copy);
		assertSame(copy.get("first"), copy.get("second"));
	}
}
