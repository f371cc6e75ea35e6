/*
 * Keeps a per-source list of retained-hit experiment records, stored as JSON in shared storage,
 * and turns it into a KeepHitExpResult that later calculation steps use to pin those experiments.
 * addKeepHittingData writes or updates a record when an experiment that asks for its hit to be
 * retained is hit. markKeepHittingDyeing first runs the one-time format migration, then marks
 * undyed records as dyed when their saved tags overlap the given dyeing tags. calculate first
 * prunes records whose experiment id is gone from the config, then collects dyed records whose
 * stored group is still valid. Every read and write goes through the same storage key chosen by
 * source.
 */
package com.drarania.abcenter.calculate.v6.module;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbExp;
import com.drarania.abcenter.model.v6.AbExpGroup;
import com.drarania.abcenter.model.v6.AbKeepHitExp;
import com.drarania.abcenter.model.v6.AbKeepHitExpOld;
import com.drarania.abcenter.util.AbCenterLogUtil;
import com.drarania.abcenter.util.AbCenterSharedUtil;
import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.abcenter.util.CheckUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 不出组实验处理模块
 */
public class KeepHitExpModule extends BaseCalculateModule {

    public KeepHitExpModule(Context context, boolean isDebug, AbCenterHelper.From from, ConfigChecker checker) {
        super(context, isDebug, from, checker);
    }

    /**
     * 计算不出组实验数据
     *
     * @param abConfig ab配置
     * @return 不出组实验数据，可能为 null
     */
    private KeepHitExpResult calculateKeepHittingExp(AbConfigV6 abConfig) {
        // Builds the result by walking the stored records in order and skipping any that fail a
        // check, so one bad record never stops the others from being collected.
        Context context = getContext();
        AbCenterHelper.From from = getFrom();
        ConfigChecker checker = getConfigChecker();
        List<AbKeepHitExp> keepHittingList = getKeepHittingExpData(context, from);
        //noinspection ConstantConditions
        if (CheckUtil.isListNullOrEmpty(keepHittingList)) {
            // No stored records gives null, but records that all fail the checks give a non-null
            // result whose sets are still null; callers must handle both.
            return null;
        }
        KeepHitExpResult keepHitExpResult = new KeepHitExpResult();
        for (AbKeepHitExp abKeepHitExp : keepHittingList) {
            // Only dyed records pin an experiment; undyed ones wait for markKeepHittingDyeing.
            if (!abKeepHitExp.isDyeing()) {
                continue;
            }
            AbExp abExp = abConfig.getExp(abKeepHitExp.getId());
            if (checker.checkNull(abExp)) {
                continue;
            }

            // The group is looked up by the index saved in the record, so if the config reorders
            // groups the saved index may point at a different group; it is used only if it has
            // both group data and a tag.
            AbExpGroup abExpGroup = abExp.getAbExpGroup(abKeepHitExp.getIndex());
            if (checker.checkNull(abExpGroup) || checker.checkMapNullOrEmpty(abExpGroup.getGroupData())
                    || checker.checkStringNullOrEmpty(abExpGroup.getGroupTag())) {
                continue;
            }
            keepHitExpResult.addExpId(abExp.getId());
            // A cross-layer experiment claims every layer in its cross-layer list, so LayerModule
            // skips all of them, not just one.
            if (abExp.isCrossLayer()) {
                keepHitExpResult.addLayerId(abExp.getCrossLayerIdList());
            } else {
                keepHitExpResult.addLayerId(abExp.getLayerId());
            }

            keepHitExpResult.addKeyList(abExp.getKeyList());
            keepHitExpResult.addAbExpGroupData(abExpGroup);
        }
        return keepHitExpResult;
    }

    /**
     * v6版本不出组新老数据迁移
     */
    private void dataMigrate() {
        AbCenterHelper.From from = getFrom();
        // Migration runs only for ABTEST_SDK; every other source, including null, returns here.
        if (from != AbCenterHelper.From.ABTEST_SDK) {
            return;
        }
        Context context = getContext();
        String migrateKey = "abtest-keep-hitting-pm-exp-v6-data-migrate";
        String migrate = AbCenterSharedUtil.getStringValue(context, migrateKey);
        if (!TextUtils.isEmpty(migrate)) {
            return;
        }
        // The done flag is written before the old data is read, so migration runs at most once
        // even when the stored list is empty or fails to parse.
        AbCenterSharedUtil.setStringValue(context, migrateKey, "1");

        // The old format is read from the same key as the new one, and the converted list
        // overwrites it at the end.
        List<AbKeepHitExpOld> oldKeepHittingList = getOldKeepHittingExpData(context, from);

        //noinspection ConstantConditions
        if (CheckUtil.isListNullOrEmpty(oldKeepHittingList)) {
            return;
        }
        AbCenterLogUtil.log("v6 不出组跳组数据修复");
        if (AbCenterLogUtil.isShowLog()) {
            AbCenterLogUtil.log("v6 旧不出组数据: " + AbCenterUtil.getGson().toJson(oldKeepHittingList));
        }

        List<AbKeepHitExp> newKeepHittingList = new ArrayList<>();
        for (AbKeepHitExpOld abKeepHitExpOld : oldKeepHittingList) {
            AbKeepHitExp abKeepHitExp = new AbKeepHitExp();
            abKeepHitExp.setId(abKeepHitExpOld.getId());
            abKeepHitExp.setDyeing(abKeepHitExpOld.isDyeing());
            // Each old record held one tag and index, which become both the record's single
            // hit-group entry and its current index.
            abKeepHitExp.addHitGroupData(abKeepHitExpOld.getTag(), abKeepHitExpOld.getIndex());
            abKeepHitExp.setIndex(abKeepHitExpOld.getIndex());
            newKeepHittingList.add(abKeepHitExp);
        }

        String newJson = AbCenterUtil.getGson().toJson(newKeepHittingList);
        if (AbCenterLogUtil.isShowLog()) {
            AbCenterLogUtil.log("v6 新不出组数据: " + newJson);
        }
        saveKeepHittingExpData(context, newJson, from);
    }

    /**
     * 获取不出组实验本地保存key
     *
     * @param from 实验来源
     * @return 本地保存key
     */
    private static String getKeepHittingDataKey(AbCenterHelper.From from) {
        // A null source shares the ABTEST_SDK key; only AD_SDK gets its own key, and any other
        // value falls through to the ABTEST_SDK key as well.
        if (null == from) {
            return "abtest-keep-hitting-pm-exp-v6";
        }
        String keepHittingKey;
        switch (from) {
            case AD_SDK:
                keepHittingKey = "abtest-keep-hitting-ad-exp-v6";
                break;
            case ABTEST_SDK:
            default:
                keepHittingKey = "abtest-keep-hitting-pm-exp-v6";
                break;
        }
        return keepHittingKey;
    }

    /**
     * 获取不出组实验数据
     *
     * @param context 上下文
     * @param from    实验来源
     * @return 不出组实验数据
     */
    public static List<AbKeepHitExp> getKeepHittingExpData(Context context, AbCenterHelper.From from) {
        try {
            // Any failure while reading or parsing is swallowed and reported as null, which
            // callers treat the same as having no records.
            String keepHittingJson = AbCenterSharedUtil.getStringValue(context, getKeepHittingDataKey(from));

            return AbCenterUtil.getGson().fromJson(keepHittingJson, new TypeToken<List<AbKeepHitExp>>() {
            }.getType());
        } catch (Throwable throwable) {
            return null;
        }
    }

    /**
     * 获取不出组实验数据(旧版本)
     *
     * @param context 上下文
     * @param from    实验来源
     * @return 不出组实验数据
     */
    private static List<AbKeepHitExpOld> getOldKeepHittingExpData(Context context, AbCenterHelper.From from) {
        try {
            // Same key and error handling as getKeepHittingExpData, but parsed into the old record
            // type; only dataMigrate uses it.
            String keepHittingJson = AbCenterSharedUtil.getStringValue(context, getKeepHittingDataKey(from));

            return AbCenterUtil.getGson().fromJson(keepHittingJson, new TypeToken<List<AbKeepHitExpOld>>() {
            }.getType());
        } catch (Throwable throwable) {
            return null;
        }
    }

    /**
     * 重置过时不出组数据
     *
     * @param abConfig abConfig配置
     */
    private void resetKeepHittingData(AbConfigV6 abConfig) {
        // Drops stored records whose id is not a key of the config's experiment map and rewrites
        // storage only if at least one was dropped.
        Context context = getContext();
        Map<String, AbExp> expMap = abConfig.getExpMap();
        // An empty or missing experiment map prunes nothing, so an empty config cannot wipe the
        // stored records.
        if (CheckUtil.isMapNullOrEmpty(expMap)) {
            return;
        }
        AbCenterHelper.From from = getFrom();
        List<AbKeepHitExp> currentKeepHittingList = getKeepHittingExpData(context, from);
        //noinspection ConstantConditions
        if (CheckUtil.isListNullOrEmpty(currentKeepHittingList)) {
            return;
        }
        if (AbCenterLogUtil.isShowLog()) {
            AbCenterLogUtil.log("v6 currentKeepHittingData: " + AbCenterUtil.toJsonString(currentKeepHittingList));
        }
        boolean isResetKeepHittingData = false;

        Iterator<AbKeepHitExp> iterator = currentKeepHittingList.iterator();
        while (iterator.hasNext()) {
            AbKeepHitExp data = iterator.next();
            if (!expMap.containsKey(data.getId())) {
                // Removing through the iterator is needed here; removing from the list inside the
                // loop would throw a ConcurrentModificationException.
                iterator.remove();
                if (AbCenterLogUtil.isShowLog()) {
                    AbCenterLogUtil.log("v6 removeKeepHittingData: " + data.getId());
                }
                isResetKeepHittingData = true;
            }
        }

        if (isResetKeepHittingData) {
            String newJson = AbCenterUtil.getGson().toJson(currentKeepHittingList);
            if (AbCenterLogUtil.isShowLog()) {
                AbCenterLogUtil.log("v6 newKeepHittingData: " + newJson);
            }
            saveKeepHittingExpData(context, newJson, from);
        }
    }

    /**
     * 保存不出组实验数据
     *
     * @param context 上下文
     * @param data    不出组实验数据
     * @param from    实验来源
     */
    private static void saveKeepHittingExpData(Context context, String data, AbCenterHelper.From from) {
        AbCenterSharedUtil.setStringValue(context, getKeepHittingDataKey(from), data);
    }

    /**
     * 添加不出组实验
     *
     * @param abExp      命中实验
     * @param abExpGroup 命中实验组
     */
    public void addKeepHittingData(AbExp abExp, AbExpGroup abExpGroup, AbCenterHelper.From from) {
        // Takes the source as a parameter instead of using getFrom(), so the caller chooses which
        // key is updated.
        Context context = getContext();
        ConfigChecker checker = getConfigChecker();
        //noinspection ConstantConditions
        if (checker.checkNull(abExp) || checker.checkStringNullOrEmpty(abExp.getId())) {
            return;
        }
        //noinspection ConstantConditions
        if (checker.checkNull(abExpGroup) || checker.checkMapNullOrEmpty(abExpGroup.getGroupData())
                || checker.checkStringNullOrEmpty(abExpGroup.getGroupTag())) {
            return;
        }
        // Experiments that do not ask for their hit to be retained are never stored, even when the
        // inputs are valid.
        if (!abExp.isRetainExperimentHit()) {
            return;
        }
        List<AbKeepHitExp> keepHittingList = getKeepHittingExpData(context, from);
        if (null == keepHittingList) {
            keepHittingList = new ArrayList<>();
        }
        AbKeepHitExp keepHittingExp = null;
        // Matches by experiment id and stops at the first match, so an existing record is updated
        // in place and not duplicated.
        for (AbKeepHitExp abKeepHitExp : keepHittingList) {
            if (TextUtils.equals(abKeepHitExp.getId(), abExp.getId())) {
                keepHittingExp = abKeepHitExp;
                break;
            }
        }
        if (null == keepHittingExp) {
            keepHittingExp = new AbKeepHitExp();
            keepHittingList.add(keepHittingExp);
        }
        keepHittingExp.setId(abExp.getId());
        // The current index is overwritten with the latest hit group, while addHitGroupData adds
        // the tag and index to the record's hit-group data.
        keepHittingExp.setIndex(abExpGroup.getGroupIndex());
        keepHittingExp.addHitGroupData(abExpGroup.getGroupTag(), abExpGroup.getGroupIndex());
        // 当前为非染色状态时，直接标记为已染色
        if (!isDyeing()) {
            // When isDyeing() is true, the dyeing state is left unchanged, so a new record keeps
            // the state AbKeepHitExp starts with until markKeepHittingDyeing sets it.
            keepHittingExp.setDyeing(true);
        }

        // 重新保存不出组数据
        String newJson = AbCenterUtil.getGson().toJson(keepHittingList);
        if (AbCenterLogUtil.isShowLog()) {
            AbCenterLogUtil.log("v6 addKeepHittingData: " + newJson);
        }
        saveKeepHittingExpData(context, newJson, from);
    }

    /**
     * 计算不出组模块数据
     * 1. 重置过时不出组数据
     * 2. 计算不出组实验
     *
     * @param abConfig AB配置
     * @return 不出组实验数据
     */
    public KeepHitExpResult calculate(AbConfigV6 abConfig) {
        // Pruning runs first so calculateKeepHittingExp reads storage that no longer holds ids
        // missing from the config's experiment map.
        resetKeepHittingData(abConfig);
        return calculateKeepHittingExp(abConfig);
    }

    /**
     * 染色不出组数据算法:
     * 遍历已保存不出组所有实验ID，通过这些实验ID结合abConfig命中的标签取交集，直接将命中的标签覆盖本地保存的不出组命中标签
     *
     * @param dyeingTagList 染色标签
     */
    public void markKeepHittingDyeing(List<String> dyeingTagList) {
        // 数据迁移
        dataMigrate();

        // Migration has already run at this point, even when no dyeing tags are given.
        if (CheckUtil.isListNullOrEmpty(dyeingTagList)) {
            return;
        }
        Context context = getContext();
        AbCenterHelper.From from = getFrom();
        List<AbKeepHitExp> keepHittingList = getKeepHittingExpData(context, from);
        //noinspection ConstantConditions
        if (CheckUtil.isListNullOrEmpty(keepHittingList)) {
            return;
        }
        if (AbCenterLogUtil.isShowLog()) {
            AbCenterLogUtil.log("v6 before markKeepHittingDyeing dyeingTagList: " + AbCenterUtil.toJsonString(dyeingTagList));
            AbCenterLogUtil.log("v6 before markKeepHittingDyeing KeepHittingData: " + AbCenterUtil.toJsonString(keepHittingList));
        }

        boolean isUpdate = false;
        for (AbKeepHitExp data : keepHittingList) {
            if (data.isDyeing()) {
                // Records that are already dyed keep their index; dyeing is never recalculated or
                // undone here.
                continue;
            }
            // getMixedTags picks a tag shared by the record's hit-group data and the dyeing tags;
            // an empty result means no overlap, and the record stays undyed.
            String expTag = data.getMixedTags(dyeingTagList);
            if (TextUtils.isEmpty(expTag)) {
                continue;
            }

            isUpdate = true;
            data.setDyeing(true);
            // The index becomes the group index saved with the matched tag, so
            // calculateKeepHittingExp later loads that group from the config.
            data.setIndex(data.getHitGroupIndex(expTag));
            if (AbCenterLogUtil.isShowLog()) {
                AbCenterLogUtil.log("v6 markKeepHittingDyeing expId: " + data.getId() + " , expTag: " + expTag);
            }
        }

        // 重新保存染色不出组数据
        if (isUpdate) {
            String newJson = AbCenterUtil.getGson().toJson(keepHittingList);
            if (AbCenterLogUtil.isShowLog()) {
                AbCenterLogUtil.log("v6 after markKeepHittingDyeing KeepHittingData: " + AbCenterUtil.toJsonString(keepHittingList));
            }
            saveKeepHittingExpData(context, newJson, from);
        }
    }

    /**
     * 不出组实验结果
     */
    public static class KeepHitExpResult {
        /**
         * 命中实验数据
         */
        private Map<String, AbExpGroup> mAbExpGroupData;
        /**
         * 命中实验id
         */
        private Set<String> mExpIdSet;
        /**
         * 命中实验key列表
         */
        private Set<String> mKeySet;
        /**
         * 命中实验层id列表
         */
        private Set<String> mLayerIdSet;

        /**
         * 添加实验组数据
         *
         * @param abExpGroup 实验组
         */
        public void addAbExpGroupData(AbExpGroup abExpGroup) {
            // Groups are keyed by tag, so two experiments whose groups share a tag leave only the
            // one added last.
            if (null == mAbExpGroupData) {
                mAbExpGroupData = new HashMap<>();
            }
            mAbExpGroupData.put(abExpGroup.getGroupTag(), abExpGroup);
        }

        /**
         * 添加实验ID
         *
         * @param expId 实验id
         */
        public void addExpId(String expId) {
            // Each add method creates its collection lazily and ignores empty input, so a set
            // stays null until something real is added.
            if (TextUtils.isEmpty(expId)) {
                return;
            }
            if (null == mExpIdSet) {
                mExpIdSet = new HashSet<>();
            }
            mExpIdSet.add(expId);
        }

        /**
         * 添加KEY
         *
         * @param keyList key列表
         */
        public void addKeyList(List<String> keyList) {
            if (CheckUtil.isListNullOrEmpty(keyList)) {
                return;
            }
            if (null == mKeySet) {
                mKeySet = new HashSet<>();
            }
            mKeySet.addAll(keyList);
        }

        /**
         * 添加层ID
         *
         * @param layerId 层id
         */
        public void addLayerId(String layerId) {
            if (TextUtils.isEmpty(layerId)) {
                return;
            }
            if (null == mLayerIdSet) {
                mLayerIdSet = new HashSet<>();
            }
            mLayerIdSet.add(layerId);
        }

        /**
         * 添加层ID列表
         *
         * @param layerIdList 层id列表
         */
        public void addLayerId(List<String> layerIdList) {
            if (CheckUtil.isCollectionNullOrEmpty(layerIdList)) {
                return;
            }
            if (null == mLayerIdSet) {
                mLayerIdSet = new HashSet<>();
            }
            mLayerIdSet.addAll(layerIdList);
        }

        /**
         * 是否包含实验id
         *
         * @param expId 实验id
         * @return 是否包含
         */
        public boolean containsExp(String expId) {
            // A null or empty set means nothing is pinned, so these checks return false instead of
            // throwing.
            if (CheckUtil.isCollectionNullOrEmpty(mExpIdSet)) {
                return false;
            }
            return mExpIdSet.contains(expId);
        }

        /**
         * 是否包含层id
         *
         * @param layerId 层id
         * @return 是否包含
         */
        public boolean containsLayer(String layerId) {
            if (CheckUtil.isCollectionNullOrEmpty(mLayerIdSet)) {
                return false;
            }
            return mLayerIdSet.contains(layerId);
        }

        /**
         * The getters return the internal collections directly, and any of them may be null when
         * nothing was added.
         */
        public Map<String, AbExpGroup> getAbExpGroupData() {
            return mAbExpGroupData;
        }

        public Set<String> getExpIdSet() {
            return mExpIdSet;
        }

        public Set<String> getKeySet() {
            return mKeySet;
        }

        public Set<String> getLayerIdSet() {
            return mLayerIdSet;
        }
    }
}
