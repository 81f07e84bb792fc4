package net.mimefen.document;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;

import io.swagger.v3.oas.annotations.media.Schema;

import org.jetbrains.annotations.NotNull;

/**
 * Unknown JSON fields are ignored on input, and null fields are left out of the output.
 */
@Schema(name = "Document_HistoryEntry", description = "A document history entry wrapping one manipulation state of a document.")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonRootName("historyEntry")
public class DocumentHistoryEntry {

    /**
     * String fields start empty rather than null, so the getters return non-null values unless a
     * setter is given null.
     */
    private String fileName = "";
    /**
     * NON_DEFAULT leaves id out of the JSON while it is 0, so an entry built from a document with
     * history id 0 has no id field.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    private int id = 0;
    private String operation = "";
    private String dateTime = "";
    private boolean isActive = false;

    /**
     * Blank constructor (necessary {@link com.fasterxml.jackson.databind.ObjectMapper})
     */
    public DocumentHistoryEntry() {

    }

    /**
     * The identifier of the entry in the server's document storage.
     *
     * @return The identifier.
     */
    @Schema(description = "The unique history id in the server\u00b4s **document storage**.", accessMode = Schema.AccessMode.READ_ONLY, requiredMode = Schema.RequiredMode.REQUIRED)
    public int getId() {
        return id;
    }

    /**
     * The identifier to set.
     *
     * @param id The identifier to set.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * The operation name (of the webservice) of the entry.
     *
     * @return The operation name.
     */
    @Schema(description = "The name of the operation executed for the entry. " +
            "(The name of the webservice - optionally followed by ':' and the name of the executed operation.)"
            , accessMode = Schema.AccessMode.READ_WRITE
            , example = "One of: " +
            "DOCUMENT:UPLOAD, TOOLBOX:ROTATE, TOOLBOX:DELETE, TOOLBOX:SPLIT, " +
            "TOOLBOX:OPTIONS, TOOLBOX:MERGE, TOOLBOX:WATERMARK, TOOLBOX:ATTACHMENT, " +
            "TOOLBOX:EXTRACTION, TOOLBOX:IMAGES, TOOLBOX:FORMS, TOOLBOX:ANNOTATION, " +
            "TOOLBOX:REDACT, TOOLBOX:DESCRIPTION, TOOLBOX:MOVE, TOOLBOX:OUTLINE, " +
            "TOOLBOX:PORTFOLIO, TOOLBOX:ENCRYPTION, TOOLBOX:COMPRESS " +
            "TOOLBOX:SCALE, PDFA, OCR, SIGNATURE"
    )
    @NotNull
    public String getOperation() {
        return operation;
    }

    /**
     * The operation name to set.
     *
     * @param operation The operation name to set.
     */
    public void setOperation(@NotNull String operation) {
        this.operation = operation;
    }

    /**
     * The date-time string of the creation time of this entry.
     *
     * @return The date-time string.
     */
    @Schema(description = "The creation time of the entry."
            , accessMode = Schema.AccessMode.READ_ONLY
            , example = "2022-05-16T11:30:33+0200"
    )
    @NotNull
    public String getDateTime() {
        return dateTime;
    }

    /**
     * The date-time string to set.
     *
     * @param dateTime The date-time string to set.
     */
    public void setDateTime(@NotNull String dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * This value is <code>true</code> when this entry is the active history entry / <code>false</code> otherwise.
     */
    @Schema(description = "When this is set to **true** the entry is still active and may be reverted to."
            , accessMode = Schema.AccessMode.READ_WRITE
    )
    public boolean isActive() {
        return isActive;
    }

    /**
     * The "is active" value to set.
     *
     * @param active The "is active" value to set.
     */
    public void setActive(boolean active) {
        isActive = active;
    }

    /**
     * The file name of this history entry.
     *
     * @return The file name used for this entry.
     */
    @Schema(description = "The file name used for this entry."
            , accessMode = Schema.AccessMode.READ_ONLY
    )
    @NotNull
    public String getFileName() {
        return fileName;
    }

    /**
     * Sets the file name.
     *
     * @param fileName The file name.
     */
    public void setFileName(@NotNull String fileName) {
        this.fileName = fileName;
    }

    /**
     * Builds a {@link DocumentHistoryEntry} from the given {@link DocumentInfo}.
     *
     * @param documentInfo        The {@link DocumentInfo} to generate on.
     * @param activeHistoryId The current active {@link DocumentInfo} id.
     * @return The according {@link DocumentHistoryEntry}.
     */
    @NotNull
    public static DocumentHistoryEntry from(@NotNull DocumentInfo documentInfo, int activeHistoryId) {
        // Example: with activeHistoryId 2, the entry for revision 2 is active and those for
        // revisions 1 and 3 are not. fetchHistory and fetchHistoryEntry pass 1 when no active
        // revision is set.
        DocumentHistoryEntry documentHistoryEntry = new DocumentHistoryEntry();
        documentHistoryEntry.setId(documentInfo.getHistoryId());
        documentHistoryEntry.setOperation(documentInfo.getOperation());
        documentHistoryEntry.setActive(documentInfo.getHistoryId() == activeHistoryId);
        // The file's last-modified time is what gets reported as the entry's creation time.
        documentHistoryEntry.setDateTime(documentInfo.getFileLastModified());
        documentHistoryEntry.setFileName(documentInfo.getFileName());
        return documentHistoryEntry;
    }
}
