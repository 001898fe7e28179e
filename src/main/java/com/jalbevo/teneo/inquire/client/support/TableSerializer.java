/*
 * Writes a Guava table keyed by integer row and string column as a JSON array holding one object
 * per row, with each column's cell as a field, in the order the table iterates its rows and
 * columns.
 */
package com.jalbevo.teneo.inquire.client.support;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.google.common.collect.Table;

import java.io.IOException;
import java.util.Map;

public class TableSerializer extends StdSerializer<Table<Integer, String, ? extends Object>> {

	public TableSerializer(JavaType valueType) {
		super(valueType);
	}

	@Override
	public void serialize(Table<Integer, String, ? extends Object> value, JsonGenerator jgen,
	        SerializerProvider provider) throws IOException, JsonProcessingException {

		jgen.writeStartArray();

		// Row keys themselves are not written, so only their order survives: rows keyed 0 and 5
		// become the first and second objects.
		for (Integer rowKey : value.rowKeySet()) {
			jgen.writeStartObject();

			for (Map.Entry<String, ? extends Object> row : value.row(rowKey).entrySet()) {
				jgen.writeObjectField(row.getKey(), row.getValue());
			}

			jgen.writeEndObject();
		}

		jgen.writeEndArray();
	}
}
