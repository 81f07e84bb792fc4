package net.mimefen.server.worker.converter;

/**
 * Detects the type of files for the converters. The converters are not part of this core layer,
 * so the configuration only creates and hands out the instance.
 */
public class FileTypeDetector {
}
