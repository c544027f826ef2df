/*
 * Tests JacksonEngine's JSON helpers. fromJson gives null rather than throwing for null, empty or
 * broken input, both with a class and with a TypeReference, and toJson of null gives the text
 * "null". A config is also parsed whose list item holds untyped fields, and those fields are
 * converted to typed beans with a TypeReference.
 */
package com.soldevel.network.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soldevel.network.entity.ConfigResult;
import com.soldevel.network.entity.ConfigResult.ModulesBean.ListBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class JacksonEngineTest {

    @Test
    public void nullEmptyOrInvalidInputGivesNull() {
        // The casts choose which fromJson overload receives the null.
        assertNull(JacksonEngine.fromJson((String) null, ConfigResult.class));
        assertNull(JacksonEngine.fromJson("", ConfigResult.class));
        assertNull(JacksonEngine.fromJson("{not json", ConfigResult.class));
        assertNull(JacksonEngine.fromJson("[1,", new TypeReference<List<Integer>>() {}));
        assertNull(JacksonEngine.fromJson((Object) null, new TypeReference<List<Integer>>() {}));
        assertEquals("null", JacksonEngine.toJson(null));
    }

    @Test
    public void objectFieldsOfAParsedConfigConvertToTheirTypes() {
        String json = "{\"modules\":[{\"type\":\"report\",\"list\":[{\"id\":\"grid1\",\"type\":\"GRID\",\"extra\":1,"
                + "\"dateSegment\":[{\"name\":\"今日\",\"value\":\"1\"}],"
                + "\"rules\":{\"grids\":[{\"name\":\"销售额\",\"key\":\"amount\",\"ratio\":\"amountRatio\",\"format\":\"currency\"}]}}]}]}";
        ListBean item = JacksonEngine.fromJson(json, ConfigResult.class).getModules().get(0).getList().get(0);

        // getRules and getDateSegment hold values already parsed but untyped. The TypeReference
        // overload maps them onto GridRules and a list of ValuesBean without a round trip through
        // text.
        ListBean.GridRules rules = JacksonEngine.fromJson(item.getRules(), new TypeReference<ListBean.GridRules>() {});
        assertEquals("amountRatio", rules.getGrids().get(0).getRatio());
        List<ListBean.ValuesBean> segments = JacksonEngine.fromJson(item.getDateSegment(), new TypeReference<List<ListBean.ValuesBean>>() {});
        assertEquals("1", segments.get(0).getValue());
        // A value stored as JSON text converts the same way.
        segments = JacksonEngine.fromJson((Object) JacksonEngine.toJson(segments), new TypeReference<List<ListBean.ValuesBean>>() {});
        assertEquals("今日", segments.get(0).getName());
    }
}
