/*
 * Reads and writes a configuration as JSON or YAML, choosing by the format of its ConfigFile
 * entry: JSON uses the project's JSON helper, any other format goes through a YAML mapper. load
 * records the file, sets flags, expands ${...} variables, parses the text into data, then runs the
 * subclass's afterLoad hook and an environment scan over the data. updateData stores new data and,
 * if asked, saves it by serializing the current data back to text.
 */
package net.mimefen.starter.config;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.dataformat.yaml.YAMLGenerator;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import net.mimefen.result.Result;
import net.mimefen.result.ResultException;
import net.mimefen.system.environment.EnvironmentReader;
import net.mimefen.system.environment.ParameterExpansion;
import net.mimefen.utils.json.JsonHelper;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JsonConfig<T> extends AbstractConfig<T> {

  JsonConfig(@NotNull ConfigFile configFile, @NotNull Class<T> type) {
    super(configFile, type);
  }

  @Override
  protected void validate(@NotNull T data) throws IOException {
    // Validation done only with load
  }

  abstract void afterLoad() throws IOException;

  private boolean isJson() {
    return configFile.getFormat().equals(ConfigFormat.JSON);
  }

  @Override
  public boolean load(
      @NotNull final File configFile,
      @Nullable final File schemaFile)
      throws IOException {
    // load and resolve variables
    this.configFileName = configFile;
    // Write access is checked before reading, so READ_ONLY reflects the path even when the file is
    // absent. The file parameter shadows the configFile field, which still holds the ConfigFile
    // entry that isJson reads.
    checkWriteAccess(configFile);
    try {
      // A missing file or a folder at the path leaves data at its current value, the defaults
      // after construction, and still returns true after the hook and scan run.
      if (this.configFileName.exists() && this.configFileName.isFile()) {
        String fileContent = FileUtils.readFileToString(configFile, StandardCharsets.UTF_8);
        if (hasVariables(fileContent)) {
          this.configFlags.add(ConfigFlag.CONTAINS_VARIABLES);
          // Expansion changes only the text being parsed; the file on disk keeps its ${...}
          // markers, which the flag records.
          fileContent = ParameterExpansion.expand(fileContent, true, this.configFileName, LOGGER);
        } else {
          this.configFlags.remove(ConfigFlag.CONTAINS_VARIABLES);
        }
        // validate
        this.data = generateFromString(fileContent);
      }
      afterLoad();
      EnvironmentReader
          .forInstance(this.data)
          .withLogger(LOGGER)
          .scan();
      return true;
    } catch (IOException | ResultException ex) {
      // IOExceptions pass through unchanged while parse errors are wrapped, so callers see only
      // IOException.
      if (ex instanceof IOException) {
        throw (IOException) ex;
      }
      throw new IOException(ex);
    }
  }

  private String toYAML() throws ResultException {
    try {
      // No "---" start marker, quotes only where needed, numbers left unquoted and list items
      // indented with their dash.
      YAMLFactory ymlFormatter = new YAMLFactory()
          .disable(YAMLGenerator.Feature.WRITE_DOC_START_MARKER)
          .enable(YAMLGenerator.Feature.MINIMIZE_QUOTES)
          .disable(YAMLGenerator.Feature.ALWAYS_QUOTE_NUMBERS_AS_STRINGS)
          .enable(YAMLGenerator.Feature.INDENT_ARRAYS_WITH_INDICATOR);
      ObjectWriter objectWriter = new ObjectMapper(ymlFormatter).writerWithDefaultPrettyPrinter();
      return objectWriter.writeValueAsString(data);
    } catch (JsonProcessingException ex) {
      Result result = Result.build(
          net.mimefen.result.Error.PARAMETER_VALUE_ERROR, ex
      );
      // The underlying parser message is added to the result so it reaches the caller.
      result.addMessage(ex.getOriginalMessage());
      throw new ResultException(result);
    }
  }

  @Override
  @NotNull
  public T generateFromString(@NotNull String content)
      throws ResultException {
    if (isJson()) {
      return JsonHelper.fromJson(content, type, false);
    } else {
      try {
        ObjectMapper objectMapper = new ObjectMapper(new YAMLFactory());
        return objectMapper.readValue(content, type);
      } catch (JsonProcessingException ex) {
        throw new ResultException(Result.build(
            net.mimefen.result.Error.PARAMETER_VALUE_ERROR, ex
        ));
      }
    }
  }

  @Override
  @NotNull
  public String generateAsString() throws ResultException {
    String content = isJson()
        ? JsonHelper.toJson(data)
        : toYAML();
    // An empty object serialized as {} or { } becomes an empty string, which makes save return
    // false without writing a file.
    if (content.trim().equals("{}") || content.trim().equals("{ }")) {
      return "";
    }
    return content;
  }

  @Override
  public void updateData(@NotNull T data, boolean saveConfig) throws IOException {
    // setData runs this class's no-op validate, then marks CHANGED; save(null) then serializes the
    // stored data.
    setData(data);
    if (saveConfig) {
      save(null);
    }
  }

}
