/*
 * Read-only record of one listed app: name, namespace, image, install text, link, description and
 * an image-resize flag. Nothing in the class assigns the fields, and namespace has no getter.
 */
package eu.syrario.ringtone.randomizer.model;

public class AppModel {

    private String name;

    private String namespace;

    private String image;

    private String installs;

    private String url;

    private String description;

    private boolean supportImgResize;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getInstalls() {
        return installs;
    }

    public String getUrl() {
        return url;
    }

    public boolean getSupportImgResize() {
        return supportImgResize;
    }

    public String getDescription() {
        return description;
    }
}
