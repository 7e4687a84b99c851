// Stand-in for the credential SDK's file (com.legic.mobile.sdk.api is not served; see SdkManager).
package com.legic.mobile.sdk.api.types;

import java.util.Map;

public class NeonFile {
    private final byte[] fileId;
    private final String fileDefinitionName;
    private final int lcProjectId;
    private final Map<String, String> metaData;
    private NeonFileState fileState;
    private boolean activated;

    public NeonFile(byte[] fileId, String fileDefinitionName, int lcProjectId, Map<String, String> metaData,
                    NeonFileState fileState) {
        this.fileId = fileId;
        this.fileDefinitionName = fileDefinitionName;
        this.lcProjectId = lcProjectId;
        this.metaData = metaData;
        this.fileState = fileState;
    }

    public byte[] getFileId() {
        return fileId;
    }

    public String getFileDefinitionName() {
        return fileDefinitionName;
    }

    public int getLcProjectId() {
        return lcProjectId;
    }

    public Map<String, String> getMetaData() {
        return metaData;
    }

    public String getMetaDataStringValue(String key) {
        return metaData.get(key);
    }

    // Binary values are kept as their Base64 text.
    public String getMetaDataBase64BinaryValue(String key) {
        return metaData.get(key);
    }

    public NeonFileState getFileState() {
        return fileState;
    }

    public void setFileState(NeonFileState fileState) {
        this.fileState = fileState;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }
}
