/*
 * Parses a line-based text into HomeIcon entries. Spaces, tabs and carriage returns are removed
 * from every line, and lines starting with "#" or left empty are skipped. Lines starting with "%"
 * become divider entries, and the rest are split on "=" into six fields.
 */
package com.telvovex.dxs.biz;

import android.graphics.Color;

import com.telvovex.dxs.entity.HomeIcon;

import java.util.ArrayList;
import java.util.List;

public class MainTopBiz {

    public List<HomeIcon> parseFileString(String file) {
        List<HomeIcon> list = new ArrayList<HomeIcon>();
        final String[] allData = file.split("\n");
        for (int i = 0; i < allData.length; i++) {
            String s = allData[i];
            s = s.replace(" ", "");
            s = s.replace("\t", "");
            s = s.replace("\r", "");
            if (s.startsWith("#") || s.equals("")) {
                continue;
            }

            HomeIcon hi = new HomeIcon();

            if (s.startsWith("%")) {
                hi.setIdentifier("divider");
                list.add(hi);
                continue;
            }

            // Expects icon=offset=color=sort=text=identifier. Example: "x={2,3}=FF8800=4=Map=map"
            // gives offset "2,3", colour #FF8800 and type 4. Fewer fields throw, and the text has
            // already lost its spaces.
            final String[] dataItem = s.split("=");
            final String iconFont = dataItem[0];
            String offset = dataItem[1].replace("{", "");
            offset = offset.replace("}", "");
            String color = dataItem[2];
            color = "#" + color;
            String sortNum = dataItem[3];
            String bodyText = dataItem[4];
            String identifier = dataItem[5];

            hi.setIconFont(iconFont);
            hi.setOffset(offset);
            hi.setBackColor(Color.parseColor(color));
            hi.setTypeID(Integer.valueOf(sortNum));
            hi.setBodyText(bodyText);
            hi.setIdentifier(identifier);

            list.add(hi);
        }
        return list;
    }
}
