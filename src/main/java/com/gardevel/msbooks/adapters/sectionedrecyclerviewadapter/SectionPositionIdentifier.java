/*
 * Declares the section-relative and adapter-wide position lookups used inside this package.
 */
package com.gardevel.msbooks.adapters.sectionedrecyclerviewadapter;

interface SectionPositionIdentifier {

    int getSectionPosition();

    int getHeaderPosition();

    int getFooterPosition();

    int getPositionInSection(int sectionMappedPosition);

    int getPositionInAdapter(int sectionMappedPosition);
}
