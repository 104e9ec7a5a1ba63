/*
 * One store category: a header string and the labels listed under it. It is serializable together
 * with LabelEntity.
 */
package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.LabelEntity;
import java.io.Serializable;
import java.util.List;

/**
 * A category header ("语言", "形式") with its labels.
 */
public class CategoriesTo implements Serializable {

    private String header;
    private List<LabelEntity> labels;

    public String getHeader() {
        return header;
    }

    public List<LabelEntity> getLabels() {
        return labels;
    }
}
