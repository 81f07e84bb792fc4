package net.mimefen.utils.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.util.DefaultIndenter;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.VisibilityChecker;

import java.util.HashMap;
import java.util.Map;

import net.mimefen.result.Result;
import net.mimefen.result.ResultException;

import org.jetbrains.annotations.NotNull;

/**
 * Helper class for JSON de-/serialization.
 */
public class JsonHelper {

	/**
	 * Custom PrettyPrinter which uses '\n' as line feed instead the OS specific one
	 */
	public static class CustomPrettyPrinter extends DefaultPrettyPrinter {

		{
			// Both objects and arrays break lines with "\n", whatever the OS, so output is
			// identical everywhere. Arrays also get one element per line instead of staying on a
			// single line.
			super._arrayIndenter = new DefaultIndenter();
			// Gives "key": value, with no space before the colon.
			super._objectFieldValueSeparatorWithSpaces = _separators.getObjectFieldValueSeparator() + " ";
			super._objectIndenter = new DefaultIndenter().withLinefeed("\n");
			super._arrayIndenter = new DefaultIndenter().withLinefeed("\n");
		}

		/**
		 * Jackson asks for a fresh instance for each write through this method. It must return
		 * this subclass, or the settings above are lost.
		 */
		@Override
		public CustomPrettyPrinter createInstance() {
			return new CustomPrettyPrinter();
		}

	}

	private static final CustomPrettyPrinter customPrettyPrinter = new CustomPrettyPrinter();
	/**
	 * Properties with null values are omitted from the output.
	 */
	private static final ObjectMapper objectMapper =
			new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL);
	/**
	 * The copy inherits NON_NULL and keeps the base mapper unchanged. This mapper reads and writes
	 * fields of any visibility and ignores getters, setters and creators.
	 */
	private static final ObjectMapper objectMapperVisibility = objectMapper.copy()
			.setVisibility(
					VisibilityChecker.Std.defaultInstance().withFieldVisibility(JsonAutoDetect.Visibility.ANY)
							.withGetterVisibility(JsonAutoDetect.Visibility.NONE)
							.withSetterVisibility(JsonAutoDetect.Visibility.NONE)
							.withCreatorVisibility(JsonAutoDetect.Visibility.NONE)
							.withIsGetterVisibility(JsonAutoDetect.Visibility.NONE));
	/**
	 * Writers are immutable, so these shared instances can be used from any thread.
	 */
	private static final ObjectWriter objectWriter = objectMapper.writer().with(customPrettyPrinter);
	private static final ObjectWriter objectWriterVisibility = objectMapperVisibility.writer().with(customPrettyPrinter);

	/**
	 * Generate a JSON.
	 *
	 * @param object input object
	 * @return a JSON string
	 * @throws ResultException bad argument
	 */
	@NotNull
	public static String toJson(@NotNull Object object) throws ResultException {
		return toJson(object, false, false);
	}

	/**
	 * Generate a JSON.
	 *
	 * @param object   input object
	 * @param wrapRoot add root node to output
	 * @return a JSON string
	 * @throws ResultException bad argument
	 */
	@NotNull
	public static String toJson(@NotNull Object object, boolean wrapRoot) throws ResultException {
		return toJson(object, wrapRoot, false);
	}

	/**
	 * Generate a JSON.
	 *
	 * @param object        input object
	 * @param wrapRoot      add root node to output
	 * @param useVisibility use visibility instead of getters/creators
	 * @return a JSON string
	 * @throws ResultException bad argument
	 */
	@NotNull
	public static String toJson(@NotNull Object object, boolean wrapRoot, boolean useVisibility)
			throws ResultException {
		try {
			// The runtime class is used, so the object is written with its concrete type instead
			// of Object.
			ObjectWriter objectWriterForType =
					useVisibility ? objectWriterVisibility.forType(object.getClass()) : objectWriter.forType(object.getClass());
			if (wrapRoot) {
				// Wraps the output in a single-field object keyed by the root name, e.g. {"Foo":
				// {...}} for a class named Foo without a root name annotation.
				objectWriterForType = objectWriterForType.with(SerializationFeature.WRAP_ROOT_VALUE);
			}

			return objectWriterForType.writeValueAsString(object);
		} catch (JsonProcessingException ex) {
			// bad argument, do NOT log stacktrace but use result
			Result result = Result.build(net.mimefen.result.Error.PARAMETER_VALUE_ERROR, ex);
			result.addMessage(ex.getOriginalMessage());

			throw new ResultException(result);
		}
	}

	/**
	 * Return object from JSON string.
	 *
	 * @param json     input {@link String}
	 * @param aClass   {@link Class}
	 * @param unwrapRoot remove root node
	 * @param <T>      result instance
	 * @return a instance of the give class corresponding to the JSON
	 * @throws ResultException bad argument
	 */
	@NotNull
	public static <T> T fromJson(String json, Class<T> aClass, boolean unwrapRoot) throws ResultException {
		try {
			// Reading always uses the base mapper, with getter, setter and creator detection. The
			// field-only visibility mode applies only when writing.
			ObjectReader objectReader = objectMapper.reader().forType(aClass);

			if (unwrapRoot) {
				// Expects a single-field object whose key is the root name of aClass.
				return objectReader.with(DeserializationFeature.UNWRAP_ROOT_VALUE).readValue(json);
			}

			return objectReader.readValue(json);
		} catch (JsonProcessingException ex) {
			// bad argument, do NOT log stacktrace
			Result result = Result.build(net.mimefen.result.Error.PARAMETER_VALUE_ERROR, ex);
			result.addMessage(ex.getOriginalMessage());

			throw new ResultException(result);
		}
	}

	/**
	 * Wrap the given object inside the a {@link Map}
	 *
	 * @param <E>           type of object
	 * @param name          name to wrap object
	 * @param wrappedObject inner object
	 * @return map populated
	 */
	public static <E> Map<String, E> wrapObject(String name, E wrappedObject) {
		HashMap<String, E> map = new HashMap<>();
		map.put(name, wrappedObject);

		return map;
	}
}
