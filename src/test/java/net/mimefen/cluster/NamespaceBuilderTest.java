/*
 * Checks how NamespaceBuilder turns namespace settings into a colon-separated namespace, a
 * slash-separated storage prefix, and dash-separated bucket and container names. The first test
 * reads the settings from JSON and expects the org text in lower case, with its space turned into
 * a dash, in every output. The second covers a too-short name, an overlong name and the defaults.
 */
package net.mimefen.cluster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import net.mimefen.cluster.settings.ClusterRole;
import net.mimefen.cluster.settings.ClusterSettings;
import net.mimefen.result.ResultException;
import net.mimefen.utils.json.JsonHelper;
import net.mimefen.utils.namespace.NamespaceBuilder;
import net.mimefen.utils.namespace.NamespaceSettings;

import org.junit.jupiter.api.Test;

class NamespaceBuilderTest {

  @Test
  void buildsStorageNamesFromClusterSettings() throws ResultException {
    final ClusterSettings settings = JsonHelper.fromJson(
        "{\"role\": \"coordinator\", \"namespace\": {\"org\": \"ACME Corp\", \"app\": \"mimefen\", "
            + "\"env\": \"prod\", \"cluster\": \"blue\"}}", ClusterSettings.class, false);
    // A coordinator role on its own is expected to leave cluster mode off.
    assertEquals(ClusterRole.COORDINATOR, settings.getRole());
    assertFalse(settings.isClusterMode());

    final NamespaceSettings namespace = settings.getNamespaceSettings();
    assertEquals("acme-corp:mimefen:prod:blue:v10.0", NamespaceBuilder.buildNamespace(namespace));
    assertEquals("acme-corp/mimefen/prod/blue/v10.0", NamespaceBuilder.buildS3Prefix(namespace));
    assertEquals("acme-corp-mimefen-prod-blue", NamespaceBuilder.buildS3BucketName(namespace));
    assertEquals("acme-corp-mimefen-prod-blue", NamespaceBuilder.buildAzureBlobContainerName(namespace));
  }

  @Test
  void shortensAndPadsNames() {
    // An app made of only an underscore is expected to become a three-character bucket name.
    assertEquals("x00", NamespaceBuilder.buildS3BucketName(new NamespaceSettings().app("_")));
    // An 80-character app is expected to be cut to 63 characters.
    assertEquals(63, NamespaceBuilder.buildAzureBlobContainerName(new NamespaceSettings().app("a".repeat(80))).length());
    // The default settings are expected to leave only two segments in the namespace.
    assertEquals("mimefen:v10.0", NamespaceBuilder.buildNamespace(NamespaceSettings.buildDefault()));
  }
}
