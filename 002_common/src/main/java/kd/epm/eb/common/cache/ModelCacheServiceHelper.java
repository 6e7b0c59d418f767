/*
 * Builds a Model cache from the model tables in a fixed order: the model row, its dimensions,
 * their members, the views and view members, then each dataset's dimensions sorted by seq.
 * Dimensions and views go into id maps first, so every member row can be attached to its tree by
 * the tree id on that row. Leaf flags are worked out per tree from the parent numbers found in the
 * same member query.
 */
package kd.epm.eb.common.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.impl.AbstractTree;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.cache.impl.View;

/**
 * 从体系表构建体系缓存
 */
public class ModelCacheServiceHelper {

    /**
     * The holder class is loaded only on first getInstance, so the singleton is created lazily and
     * once.
     */
    private static class InnerClass {
        private static final ModelCacheServiceHelper instance = new ModelCacheServiceHelper();
    }

    public static ModelCacheServiceHelper getInstance() {
        return InnerClass.instance;
    }

    private ModelCacheServiceHelper() {
    }

    /**
     * 构建体系：维度及成员、视图及成员、数据集的维度；体系不存在时返回 null
     */
    public Model initModel(Long modelId) {
        DynamicObject modelObj = QueryServiceHelper.queryOne("eb_model", "id,number,name",
                new QFilter("id", "=", modelId).toArray());
        if (modelObj == null) {
            // An unknown model id gives null instead of an empty model.
            return null;
        }
        // The cache records the request's language and the model's current cube version.
        Model model = new Model(modelId, modelObj.getString("number"), modelObj.getString("name"),
                RequestContext.get().getLang(), ModelCacheContext.getCubeVersion(modelId));
        DynamicObjectCollection dimObjs = QueryServiceHelper.query("eb_dimension",
                "id,number,name,shortnumber,preset", new QFilter("model", "=", modelId).toArray());
        Map<Long, Dimension> dimensions = new HashMap<>(16);
        for (DynamicObject dimObj : dimObjs) {
            Dimension dimension = new Dimension(dimObj.getLong("id"), dimObj.getString("number"),
                    dimObj.getString("name"), dimObj.getString("shortnumber"), dimObj.getBoolean("preset"));
            model.addDimension(dimension);
            dimensions.put(dimension.getId(), dimension);
        }
        this.addMembers(dimensions, QueryServiceHelper.query("eb_member", "dimension,id,number,name,parent,datatype",
                new QFilter("dimension.model", "=", modelId).toArray()), "dimension");

        DynamicObjectCollection viewObjs = QueryServiceHelper.query("eb_dimensionview", "id,dimension,number,name",
                new QFilter("dimension.model", "=", modelId).toArray());
        // Collectors.toMap throws on a duplicate view id.
        Map<Long, View> views = viewObjs.stream().collect(Collectors.toMap(v -> v.getLong("id"),
                v -> new View(v.getLong("id"), v.getString("number"), v.getString("name"))));
        // Every view's dimension must be among the model's dimensions loaded above; otherwise get
        // returns null and addView fails.
        viewObjs.forEach(v -> dimensions.get(v.getLong("dimension")).addView(views.get(v.getLong("id"))));
        this.addMembers(views, QueryServiceHelper.query("eb_viewmember", "view,id,number,name,parent",
                new QFilter("view.dimension.model", "=", modelId).toArray()), "view");

        DynamicObjectCollection datasetDims = QueryServiceHelper.query("eb_datasetdim",
                "dataset,dimension.number as dimnumber,view", new QFilter("dataset.model", "=", modelId).toArray(), "seq");
        for (DynamicObject datasetDim : datasetDims) {
            model.addDatasetDimension(datasetDim.getLong("dataset"), datasetDim.getString("dimnumber"),
                    datasetDim.getLong("view"));
        }
        return model;
    }

    /**
     * A member is a leaf when no member of its tree has it as parent.
     */
    private void addMembers(Map<Long, ? extends AbstractTree> trees, DynamicObjectCollection memberObjs, String treeKey) {
        // Parent keys carry the tree id, so the same number in two trees does not clash: a member
        // with parent "Account" in tree 7 adds "7!Account".
        Set<String> parents = memberObjs.stream().map(m -> m.getLong(treeKey) + "!" + m.getString("parent"))
                .collect(Collectors.toSet());
        for (DynamicObject memberObj : memberObjs) {
            String number = memberObj.getString("number");
            // A member is a leaf when its own "treeId!number" key is not among the parent keys.
            trees.get(memberObj.getLong(treeKey)).addMember(new Member(memberObj.getLong("id"), number,
                    memberObj.getString("name"), !parents.contains(memberObj.getLong(treeKey) + "!" + number),
                    memberObj.getString("datatype")));
        }
    }
}
