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

/** Job J5: label templates are saved to the template folder and listed back, the built-in ones last. */
@RunWith(RobolectricTestRunner.class)
public class TagTemplateStoreTest {

    @Test
    public void savedTemplatesAreListedWithBuiltinOnesLast() {
        JsonUtils2.moshi = new Moshi.Builder().build(); // the application sets it at start
        Context context = RuntimeEnvironment.getApplication();
        TagTemplateStore store = new TagTemplateStore(context);
        long builtin = TagTemplateStore.builtinTemplateIds[0];
        assertTrue(store.saveTemplate(new PrintTemplate.PrintTemplateBuilder().templateId(builtin)
                .templateName("Price tag").width(40).height(30).useDefaultGap().build()));
        PrintTemplate own = new PrintTemplate.PrintTemplateBuilder().templateId(42L)
                .templateName("Shelf label").width(50).height(25).useDefaultGap().build();
        assertTrue(store.saveTemplate(own));

        List<TemplateListItem> listed = store.loadTemplates();
        assertEquals(2, listed.size());
        assertEquals("Shelf label", listed.get(0).template.tagTemplateName);
        assertEquals(50, listed.get(0).template.sizeWidth);
        assertEquals(builtin, listed.get(1).template.tagTemplateID);
        assertEquals(0, store.findTemplate(42L).position);

        assertTrue(store.deleteTemplate(own));
        assertNull(store.findTemplate(42L));
        assertEquals(1, store.loadTemplates().size());
    }
}
