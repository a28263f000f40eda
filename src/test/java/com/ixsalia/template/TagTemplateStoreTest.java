package com.ixsalia.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixsalia.util.helpers.JsonUtils2;
import com.squareup.moshi.Moshi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Label templates are saved to the template folder and listed back, the shipped built-in ones (tagTemplate.zip) last. */
@RunWith(RobolectricTestRunner.class)
public class TagTemplateStoreTest {

    @Test
    public void savedTemplatesAreListedWithBuiltinOnesLast() {
        JsonUtils2.moshi = new Moshi.Builder().build(); // the application sets it at start
        Context context = RuntimeEnvironment.getApplication();
        TagTemplateStore store = new TagTemplateStore(context);
        assertEquals(2, store.loadTemplates().size()); // the list screen loads first: the shipped ones are unpacked
        PrintTemplate own = new PrintTemplate.PrintTemplateBuilder().templateId(42L)
                .templateName("Shelf label").width(50).height(25).useDefaultGap().build();
        assertTrue(store.saveTemplate(own));

        List<TemplateListItem> listed = store.loadTemplates();
        assertEquals(3, listed.size());
        assertEquals("Shelf label", listed.get(0).template.tagTemplateName);
        assertEquals(50, listed.get(0).template.sizeWidth);
        assertEquals(TagTemplateStore.builtinTemplateIds[0], listed.get(1).template.tagTemplateID);
        assertEquals(TagTemplateStore.builtinTemplateIds[1], listed.get(2).template.tagTemplateID);
        assertEquals(40, listed.get(1).template.sizeWidth); // the print settings pick [0] under 60 mm, [1] from 60
        assertEquals(60, listed.get(2).template.sizeWidth);
        assertEquals("productName", listed.get(2).template.labelList.get(0).labelName);
        assertEquals(0, store.findTemplate(42L).position);

        assertTrue(store.deleteTemplate(own));
        assertNull(store.findTemplate(42L));
        assertEquals(2, store.loadTemplates().size());
    }
}
