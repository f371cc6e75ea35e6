/*
 * Picks one bucket tag per experiment layer from the config's layer list. getCalculateLayerList
 * first keeps layers that are complete, belong to a calculated flow domain and are not held by a
 * retained-hit experiment. It then removes some layers that take part in combined layers.
 * calculateExpTag then maps each remaining layer id to an index through calculateIndex and
 * collects the tag in that bucket.
 */
package com.drarania.abcenter.calculate.v6.module;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbCombinedLayer;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbFlowDomainLayer;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.util.CheckUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 实验层算法
 */
public class LayerModule extends BaseCalculateModule {

    public LayerModule(Context context, boolean isDebug, AbCenterHelper.From from, ConfigChecker checker) {
        super(context, isDebug, from, checker);
    }


    /**
     * 计算实验层tag
     *
     * @param layerList 分流域层列表
     * @return layer实验标签列表
     */
    private List<String> calculateExpTag(List<AbFlowDomainLayer> layerList) {
        // Layers whose computed index is out of bounds or whose bucket holds null are skipped, so
        // the returned list can be shorter than the layer list and may be empty.
        ConfigChecker checker = getConfigChecker();
        List<String> expTagList = new ArrayList<>();
        for (AbFlowDomainLayer layer : layerList) {
            List<String> layerBucketList = layer.getLayerBucketList();
            // The bucket count is the list size; getCalculateLayerList has already rejected empty
            // bucket lists, so the size passed here is at least one.
            int hitLayerIndex = calculateIndex(layer.getId(), layerBucketList.size());
            if (checker.checkIndexOfBounds(layerBucketList, hitLayerIndex)) {
                continue;
            }
            String hitLayerTag = layerBucketList.get(hitLayerIndex);
            if (checker.checkNull(hitLayerTag)) {
                continue;
            }
            expTagList.add(hitLayerTag);
        }
        return expTagList;
    }

    /**
     * 获取需要计算的Layer列表
     * 1. config中存在Layer列表
     * 2. Layer不为null,ID、flowDomainId、bucket均不为null
     * 3. flowDomainId在calculateFlowDomain中计算得出
     * 4. 计算不出组实验时，layerId不在layerIdSet中
     *
     * @param abConfig             config
     * @param calculateDomainIdSet calculateFlowDomain 中得到的domainId不为空的数据
     * @param keepHitExpResult     不出组实验结果
     * @return 参与计算layer的列表
     */
    private List<AbFlowDomainLayer> getCalculateLayerList(AbConfigV6 abConfig, List<AbResult.AbFlowDomainResult> calculateDomainIdSet, KeepHitExpModule.KeepHitExpResult keepHitExpResult) {
        // A missing or empty layer list gives null, while layers that are all filtered out give an
        // empty list; calculate treats both as no result.
        List<AbFlowDomainLayer> list = abConfig.getLayerList();
        //noinspection ConstantConditions
        if (CheckUtil.isListNullOrEmpty(list)) {
            return null;
        }
        ConfigChecker checker = getConfigChecker();

        //只保留符合实验层计算条件的数据
        List<String> allFlowDomainIdList = getAllFlowDomainIdList(calculateDomainIdSet);
        Map<String, AbFlowDomainLayer> layerMap = new LinkedHashMap<>();
        for (AbFlowDomainLayer layer : list) {
            if (checker.checkNull(layer) || checker.checkStringNullOrEmpty(layer.getId()) ||
                    checker.checkStringNullOrEmpty(layer.getFlowDomainId()) || checker.checkListNullOrEmpty(layer.getLayerBucketList())) {
                continue;
            }
            //过滤flowDomainId
            if (!CheckUtil.isListNullOrEmpty(allFlowDomainIdList) && !allFlowDomainIdList.contains(layer.getFlowDomainId())){
                // The flow domain filter applies only when the calculated domain list is
                // non-empty; with no calculated domains every complete layer passes this step.
                layer = null;
            }
            if (null == layer) {
                continue;
            }
            // 过滤不出组实验层id
            if (null != keepHitExpResult && keepHitExpResult.containsLayer(layer.getId())) {
                // Layers already claimed by retained-hit experiments are dropped so their pinned
                // group is not recalculated.
                continue;
            }
            // The LinkedHashMap keeps config order; a repeated layer id replaces the earlier value
            // but keeps its first position.
            layerMap.put(layer.getId(), layer);
        }

        //处理跨层key-value逻辑
        List<AbCombinedLayer> combinedLayerList = abConfig.getCombinedLayerList();
        if (CheckUtil.isListNullOrEmpty(combinedLayerList)) {
            return new ArrayList<>(layerMap.values());
        }
        for (AbCombinedLayer combinedLayer : combinedLayerList) {
            if (checker.checkNull(combinedLayer) || checker.checkStringNullOrEmpty(combinedLayer.getExpTag()) || checker.checkListNullOrEmpty(combinedLayer.getCrossLayerIdList())) {
                continue;
            }
            List<String> crossLayerIdList = combinedLayer.getCrossLayerIdList();
            String expTag = combinedLayer.getExpTag();

            List<AbFlowDomainLayer> layerTempList = new ArrayList<>();
            // layerCount counts the cross layers still present after filtering; layerTempList
            // holds those whose own bucket tag equals the combined tag.
            int layerCount = 0;
            for (String crossLayerId : crossLayerIdList) {
                AbFlowDomainLayer layer = layerMap.get(crossLayerId);
                if (null == layer) {
                    continue;
                }
                layerCount++;
                List<String> layerBucketList = layer.getLayerBucketList();

                int hitLayerIndex = calculateIndex(layer.getId(), layerBucketList.size());
                if (checker.checkIndexOfBounds(layerBucketList, hitLayerIndex)) {
                    continue;
                }
                String hitLayerTag = layerBucketList.get(hitLayerIndex);
                if (checker.checkNull(hitLayerTag)) {
                    continue;
                }
                if (TextUtils.equals(expTag, hitLayerTag)) {
                    layerTempList.add(layer);
                }

            }
            if (layerCount == 0) {
                continue;
            }
            // Example with cross layers L1 and L2 and tag T: if both are present and both hit T,
            // both stay. If only L1 hits T, L1 is removed and L2 stays. If L2 was filtered out,
            // layerCount is 1, not 2, so L1 is removed when it hits T.
            if (layerCount == crossLayerIdList.size() && layerTempList.size() == layerCount) {
                continue;
            }

            for (AbFlowDomainLayer layer : layerTempList) {
                layerMap.remove(layer.getId());
            }
        }
        // 返回需要计算的层列表
        return new ArrayList<>(layerMap.values());
    }

    /**
     * 计算层实验
     *
     * @param abConfig             abtest 分流域配置信息
     * @param calculateDomainIdSet 通过计算得出的有效分流域数据
     * @param keepHitExpResult     不出组实验结果
     * @return 层
     */
    public List<String> calculate(AbConfigV6 abConfig,
                                  List<AbResult.AbFlowDomainResult> calculateDomainIdSet,
                                  KeepHitExpModule.KeepHitExpResult keepHitExpResult) {
        // Returns null when no layer qualifies; otherwise it returns the tags of the qualifying
        // layers in config order.
        List<AbFlowDomainLayer> layerList = getCalculateLayerList(abConfig, calculateDomainIdSet, keepHitExpResult);
        //noinspection ConstantConditions
        if (CheckUtil.isListNullOrEmpty(layerList)) {
            return null;
        }
        return calculateExpTag(layerList);
    }
}
