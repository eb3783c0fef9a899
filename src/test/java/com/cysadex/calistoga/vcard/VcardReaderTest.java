package com.cysadex.calistoga.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The name rules VcardFileHandler relies on: FN first, else N, told exactly once. */
@RunWith(RobolectricTestRunner.class)
public class VcardReaderTest {

    private List<VcardName> parse(String card) throws Exception {
        final List<VcardName> names = new ArrayList<VcardName>();
        VcardNameHandler handler = new VcardNameHandler();
        handler.setListener(new VcardListener() {
            public void onNameParsed(VcardName vcardName) {
                names.add(vcardName);
            }
        });
        new VcardReader().parse(new ByteArrayInputStream(card.getBytes("UTF-8")), handler);
        return names;
    }

    @Test
    public void androidExport21QuotedPrintableUtf8WithSoftBreak() throws Exception {
        // "Zoë Müller" split over a soft line break, as phones export 2.1
        List<VcardName> names = parse("BEGIN:VCARD\r\nVERSION:2.1\r\n"
                + "N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:M=C3=BCller;Zo=C3=AB;;;\r\n"
                + "FN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:Zo=C3=AB M=\r\n=C3=BCller\r\n"
                + "TEL;CELL:+441234567890\r\nEND:VCARD\r\n");
        assertEquals(1, names.size());
        assertEquals("Zo\u00eb M\u00fcller", names.get(0).getName());
    }

    @Test
    public void version30FoldedStructuredNameWhenNoFormattedName() throws Exception {
        List<VcardName> names = parse("BEGIN:VCARD\nVERSION:3.0\nN:Smith;Jo\n hn;;;\n"
                + "TEL;TYPE=CELL:123\nEND:VCARD\n");
        assertEquals("John Smith", names.get(0).getName());
    }

    @Test
    public void severalCardsTellOnceAndNamelessCardTellsNull() throws Exception {
        List<VcardName> names = parse("BEGIN:VCARD\nVERSION:3.0\nFN:Ann\nEND:VCARD\n"
                + "BEGIN:VCARD\nVERSION:3.0\nFN:Bob\nEND:VCARD\n");
        assertEquals(1, names.size());
        assertEquals("Ann", names.get(0).getName());

        names = parse("BEGIN:VCARD\nVERSION:3.0\nTEL:123\nEND:VCARD\n");
        assertEquals(1, names.size());
        assertNull(names.get(0));
    }
}
