/* Stand-in for the host platform: a piece of runtime metadata, plain data. */
package kd.bos.metadata;

public abstract class AbstractMetadata {

    private final String id;
    private final String modelType;

    protected AbstractMetadata(String id, String modelType) {
        this.id = id;
        this.modelType = modelType;
    }

    public String getId() {
        return id;
    }

    public String getModelType() {
        return modelType;
    }
}
