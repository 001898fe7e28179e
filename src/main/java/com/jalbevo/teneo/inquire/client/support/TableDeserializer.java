package com.jalbevo.teneo.inquire.client.support;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.google.common.collect.HashBasedTable;

import java.io.IOException;

/**
 * Reads a JSON array of flat objects into a table keyed by row index and field name, the layout
 * TableSerializer writes.
 */
public class TableDeserializer extends JsonDeserializer<HashBasedTable<Integer, String, Object>> {

	@Override
	public HashBasedTable<Integer, String, Object> deserialize(JsonParser jp, DeserializationContext ctxt)
	        throws IOException, JsonProcessingException {

		HashBasedTable<Integer, String, Object> table = HashBasedTable.create();
		int row = 0;

		// Jackson calls this on START_ARRAY, so this moves to the first object, or straight to
		// END_ARRAY, which gives an empty table.
		JsonToken currentToken = jp.nextToken();

		while (currentToken != JsonToken.END_ARRAY) {
			if (currentToken == JsonToken.END_OBJECT || currentToken == JsonToken.START_OBJECT) {
				if (currentToken == JsonToken.END_OBJECT) {
					// Rows count closed objects, so the n-th object becomes row n, starting at 0.
					row += 1;
				}

			} else {
				// Here the token is a FIELD_NAME; readNextValue advances onto its value.
				String fieldName = jp.getCurrentName();
				Object value = readNextValue(jp);
				if (value != null) {
					table.put(row, fieldName, value);
				}
			}

			currentToken = jp.nextToken();
		}

		return table;
	}

	private Object readNextValue(JsonParser jp) throws IOException {
		Object value = null;

		// Only strings, integers (as int, or long or BigInteger when larger), floats (as double) and
		// booleans are mapped; any other token, with any nested content, is skipped and gives null,
		// so the field stays out of the table, which holds no null values.
		JsonToken nextValue = jp.nextValue();
		if (nextValue.equals(JsonToken.VALUE_STRING)) {
			value = jp.getValueAsString();

		} else if (nextValue.equals(JsonToken.VALUE_NUMBER_INT)) {
			value = jp.getNumberValue();

		} else if (nextValue.equals(JsonToken.VALUE_NUMBER_FLOAT)) {
			value = jp.getValueAsDouble();

		} else if (nextValue.equals(JsonToken.VALUE_TRUE) || nextValue.equals(JsonToken.VALUE_FALSE)) {
			value = jp.getValueAsBoolean();

		} else {
			jp.skipChildren();
		}

		return value;
	}
}
