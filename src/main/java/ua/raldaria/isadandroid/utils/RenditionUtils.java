package ua.raldaria.isadandroid.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.foliomodel.Dimension;
import ua.raldaria.isadandroid.foliomodel.SupportedOrientations;
import ua.raldaria.isadandroid.foliomodel.TargetDimension;
import ua.raldaria.isadandroid.library.model.LibraryModel;
import ua.raldaria.isadandroid.model.Orientation;
import ua.raldaria.isadandroid.model.vo.FolioDescriptor;

@Singleton
public class RenditionUtils {
    @Inject DeviceUtils _deviceUtils;
    @Inject LibraryModel _libraryModel;
    @Inject FolioDescriptorUtils _folioDescriptorUtils;

    @Inject public RenditionUtils() {
    }

    // This is the main worker method that determines
    // which renditions are displayed.
    public List<FolioDescriptor> filterFolioByRenditions(List<FolioDescriptor> foliosIn) {
        // Keyed by issue id, plus subpath for staging folios, so exactly one descriptor per key
        // survives. Output order follows HashMap iteration, not input order.
        Map<String, FolioDescriptor> folioMap = new HashMap<String, FolioDescriptor>();

        Dimension portraitSpace = _deviceUtils.getPortraitDisplaySpace();
        Dimension landscapeSpace = _deviceUtils.getLandscapeDisplaySpace();
        Orientation defaultScreenOrientation = _deviceUtils.getDefaultOrientation();

        // Order of input matters on ties: when two non-viewable folios compare equal and have
        // equal or missing dates, the one seen first is kept.
        for (FolioDescriptor currentFolio : foliosIn) {
            // We must differentiate folios by issue_id and subpath (for staging only!)
            String key = currentFolio.issueId;
            // Staging folios that share an issue id but differ in subpath are kept apart;
            // non-staging ones with the same issue id collapse into one entry.
            if (_folioDescriptorUtils.isStage(currentFolio)) {
                key += "_" + currentFolio.subpath;
            }

            FolioDescriptor existingFolio = folioMap.get(key);

            // Once a viewable folio is stored under a key, nothing later replaces it, not even
            // another viewable one.
            if (null == existingFolio) {
                // Stash the first matched rendition shape
                folioMap.put(key, currentFolio);
            } else {
                // If we already have a viewable rendition stashed, it wins on
                // both present and non-present rendition shapes
                if (!_folioDescriptorUtils.isViewable(existingFolio)) {
                    // If the queued rendition is viewable, then it always wins
                    if (_folioDescriptorUtils.isViewable(currentFolio)) {
                        folioMap.put(key, currentFolio);
                    } else {
                        // otherwise find best rendition match for display space.
                        int diff = compareFolioRenditions(currentFolio, existingFolio,
                                                          portraitSpace, landscapeSpace,
                                                          defaultScreenOrientation);
                        // Only a strictly positive result replaces the stored folio; a negative
                        // result keeps the existing one.
                        if (diff > 0) {
                            // Current folio is better that the one queued
                            folioMap.put(key, currentFolio);
                        } else if (0 == diff) { // Still equal
                            // Now compare how old the folios are (older is better)
                            Date curDate = currentFolio.date;
                            Date existingDate = existingFolio.date;

                            // A dated folio beats an undated one, and the earlier date wins. If
                            // the current date is null, the existing folio always stays.
                            if ((curDate != null && existingDate == null)
                                || (curDate != null && existingDate != null && curDate.before(existingDate))) {
                                folioMap.put(key, currentFolio);
                            }
                        }
                    }
                }
            }
        }

        // The list is a fresh copy of the map values, so changing it does not touch the map.
        return new ArrayList<FolioDescriptor>(folioMap.values());
    }

    // Default pixel count for a Folio
    protected Integer getFolioPixelCount(FolioDescriptor folio) {
        TargetDimension dim = folio.targetDimensions;
        // Multiplies in int, so very large renditions could overflow. For example, 768 x 1024
        // gives 786432.
        return dim.narrowDimension * dim.wideDimension;
    }

    // Marks with 1 each orientation in which the folio is at least as large as the display space
    protected Map<Orientation, Integer> largerThanDisplaySpace(FolioDescriptor folio,
                                                               Dimension portraitSpace,
                                                               Dimension landscapeSpace) {
        // Both orientations start at 0, so an orientation the folio does not support never counts
        // as fitting.
        Map<Orientation, Integer> results = new HashMap<Orientation, Integer>();

        results.put(Orientation.LANDSCAPE, 0);
        results.put(Orientation.PORTRAIT, 0);

        SupportedOrientations supportedOrientations = _folioDescriptorUtils.evaluateSupportedOrientations(folio);
        TargetDimension dim = folio.targetDimensions;

        // Compare rendition dimensions to screen in PORTRAIT
        if (supportedOrientations == null || supportedOrientations == SupportedOrientations.BOTH ||
            supportedOrientations == SupportedOrientations.PORTRAIT_ONLY) {
            // In portrait the narrow side is compared with the width and the wide side with the
            // height.
            boolean fitsPortrait = dim.narrowDimension >= portraitSpace.width &&
                                   dim.wideDimension >= portraitSpace.height;

            if (fitsPortrait) {
                results.put(Orientation.PORTRAIT, 1);
            }
        }

        // Compare rendition dimensions to screen in LANDSCAPE
        if (supportedOrientations == null || supportedOrientations == SupportedOrientations.BOTH ||
            supportedOrientations == SupportedOrientations.LANDSCAPE_ONLY) {
            // In landscape the narrow side is compared with the height and the wide side with the
            // width.
            boolean fitsLandscape = dim.narrowDimension >= landscapeSpace.height &&
                                    dim.wideDimension >= landscapeSpace.width;

            if (fitsLandscape) {
                results.put(Orientation.LANDSCAPE, 1);
            }
        }

        return results;
    }

    // Returns blank space (in pixel count) after scaling the folio to fit
    // the display space. Differences in landscape is not significant to portrait
    // and vice versa.
    protected Map<Orientation, Integer> getFolioLetterBoxArea(FolioDescriptor folio,
                                          Dimension portraitSpace, Dimension landscapeSpace) {
        Map<Orientation, Integer> results = new HashMap<Orientation, Integer>();

        // MAX_VALUE marks an unsupported orientation as the worst possible letterbox, so any
        // supported orientation wins against it.
        results.put(Orientation.LANDSCAPE, Integer.MAX_VALUE);
        results.put(Orientation.PORTRAIT, Integer.MAX_VALUE);

        SupportedOrientations supportedOrientations = _folioDescriptorUtils.evaluateSupportedOrientations(folio);
        TargetDimension dim = folio.targetDimensions;

        if (supportedOrientations == null || supportedOrientations == SupportedOrientations.BOTH ||
            supportedOrientations == SupportedOrientations.PORTRAIT_ONLY) {
            // Calculate scaled size of the matched rendition in portrait
            int targetWidth = (int) ((float) dim.narrowDimension * portraitSpace.height / dim.wideDimension);

            int scaledPixelCount;

            if (targetWidth > portraitSpace.width) {
                // Scaled target Width is too wide for portrait space.
                targetWidth = (int) ((float) dim.wideDimension * portraitSpace.width / dim.narrowDimension);
                // After the swap, targetWidth holds the scaled height. For example, 1024*800/768 =
                // 1066, giving 800*(1280-1066) = 171200 blank pixels.
                scaledPixelCount = portraitSpace.width * (portraitSpace.height - targetWidth);
            } else {
                scaledPixelCount = portraitSpace.height * (portraitSpace.width - targetWidth);
            }

            results.put(Orientation.PORTRAIT, scaledPixelCount);
        }

        if (supportedOrientations == null || supportedOrientations == SupportedOrientations.BOTH ||
            supportedOrientations == SupportedOrientations.LANDSCAPE_ONLY) {
            // Fits to landscape height first, using the wide side as the width.
            int targetWidth = (int) ((float) dim.wideDimension * landscapeSpace.height / dim.narrowDimension);

            int scaledPixelCount;

            if (targetWidth > landscapeSpace.width) {
                // Scaled target width is too wide for landscape space
                targetWidth = (int) ((float) dim.narrowDimension * landscapeSpace.width / dim.wideDimension);

                scaledPixelCount = landscapeSpace.width * (landscapeSpace.height - targetWidth);
            } else {
                scaledPixelCount = landscapeSpace.height * (landscapeSpace.width - targetWidth);
            }

            results.put(Orientation.LANDSCAPE, scaledPixelCount);
        }

        return results;
    }

    /**
     * Scores an exact pixel match per orientation: 1 for a match, or 2 when the matching
     * orientation is the current one. Unsupported or non-matching orientations score 0.
     */
    protected Map<Orientation, Integer> matchDisplaySpace(FolioDescriptor folio,
                                                          Dimension portraitSpace,
                                                          Dimension landscapeSpace,
                                                          Orientation currentOrientation) {
        Map<Orientation, Integer> results = new HashMap<Orientation, Integer>();
        results.put(Orientation.LANDSCAPE, 0);
        results.put(Orientation.PORTRAIT, 0);

        SupportedOrientations supportedOrientations = _folioDescriptorUtils.evaluateSupportedOrientations(folio);
        TargetDimension dim = folio.targetDimensions;

        // Compare rendition dimensions to screen in PORTRAIT
        if (supportedOrientations == null || supportedOrientations == SupportedOrientations.BOTH ||
            supportedOrientations == SupportedOrientations.PORTRAIT_ONLY) {
            boolean exactPortraitMatch = dim.narrowDimension == portraitSpace.width &&
                                         dim.wideDimension == portraitSpace.height;

            if (exactPortraitMatch) {
                int portraitCount = 1;
                // The extra point lets an exact match in the current orientation beat an exact
                // match in only the other orientation.
                if(currentOrientation == Orientation.PORTRAIT){
                    portraitCount++;
                }
                results.put(Orientation.PORTRAIT, portraitCount);
            }
        }

        // Compare rendition dimensions to screen in LANDSCAPE
        if (supportedOrientations == null || supportedOrientations == SupportedOrientations.BOTH ||
            supportedOrientations == SupportedOrientations.LANDSCAPE_ONLY) {
            boolean exactLandscapeMatch = dim.narrowDimension == landscapeSpace.height &&
                                          dim.wideDimension == landscapeSpace.width;

            if (exactLandscapeMatch) {
                int landscapeCount = 1;
                if(currentOrientation == Orientation.LANDSCAPE){
                    landscapeCount++;
                }
                results.put(Orientation.LANDSCAPE, landscapeCount);
            }
        }

        return results;
    }

    // Tries to match the landscape and portrait dimensions of the device or falls
    // back on choosing the best smaller fit that would cause underscaling.
    //
    // Returns -1, 0, 1 to multiply the sort order.
    //
    // Return values:
    //         0: Equal in almost all measurements or could not differentiate
    //         < 0: First folio is a worse match than the second folio
    //         > 0: First folio is a better match than the second folio
    protected int compareFolioRenditions(FolioDescriptor firstFolio, FolioDescriptor secondFolio,
                                         Dimension portraitSpace, Dimension landscapeSpace, Orientation currentOrientation) {
        int result;

        Map<Orientation, Integer> firstFitsExact = matchDisplaySpace(firstFolio, portraitSpace, landscapeSpace, currentOrientation);
        // The total runs from 0 to 4 across both orientations.
        Integer firstExactMatchCount = firstFitsExact.get(Orientation.PORTRAIT) + firstFitsExact.get(Orientation.LANDSCAPE);

        Map<Orientation, Integer> secondFitsExact = matchDisplaySpace(secondFolio, portraitSpace, landscapeSpace, currentOrientation);
        Integer secondExactMatchCount = secondFitsExact.get(Orientation.PORTRAIT) + secondFitsExact.get(Orientation.LANDSCAPE);

        // If either folio matches the display space exactly
        if (firstExactMatchCount.intValue() > 0 || secondExactMatchCount.intValue() > 0) {
            // In case the folios match the screen exactly, then use the greater
            // orientation match to determine the higher weight renditions
            result = firstExactMatchCount.compareTo(secondExactMatchCount);
        } else {
            // Check if the rendition is greater than the device space
            Map<Orientation, Integer> firstLargerThanSpace = largerThanDisplaySpace(firstFolio, portraitSpace, landscapeSpace);
            Integer firstFolioLargerThanSpaceTotalCount = firstLargerThanSpace.get(Orientation.PORTRAIT) + firstLargerThanSpace.get(Orientation.LANDSCAPE);

            Map<Orientation, Integer> secondLargerThanSpace = largerThanDisplaySpace(secondFolio, portraitSpace, landscapeSpace);
            Integer secondFolioLargerThanSpaceTotalCount = secondLargerThanSpace.get(Orientation.PORTRAIT) + secondLargerThanSpace.get(Orientation.LANDSCAPE);

            // Prefer the greater count when one of them is zero
            if ((firstFolioLargerThanSpaceTotalCount * secondFolioLargerThanSpaceTotalCount) == 0) {
                // This is a reference comparison on Integer objects. It behaves as a value
                // comparison only because small Integer values are cached.
                if (firstFolioLargerThanSpaceTotalCount != secondFolioLargerThanSpaceTotalCount) {
                    result = firstFolioLargerThanSpaceTotalCount.compareTo(secondFolioLargerThanSpaceTotalCount);
                } else { // neither is larger than the display space, so prefer the bigger rendition
                    // When neither folio covers the display, the one with more pixels wins, since
                    // it needs the least upscaling.
                    result = getFolioPixelCount(firstFolio).compareTo(getFolioPixelCount(secondFolio));
                }
            } else {
                // Calculate the difference in the blank area after scaling
                Map<Orientation, Integer> firstAreaNotUsed = getFolioLetterBoxArea(firstFolio, portraitSpace, landscapeSpace);
                // Only the current orientation is looked up first. An unsupported orientation
                // yields MAX_VALUE and loses.
                Integer firstUnusedDisplayArea = firstAreaNotUsed.get(currentOrientation);

                Map<Orientation, Integer> secondAreaNotUsed = getFolioLetterBoxArea(secondFolio,  portraitSpace, landscapeSpace);
                Integer secondUnusedDisplayArea = secondAreaNotUsed.get(currentOrientation);

                // Lesser display area not used is better
                result = -firstUnusedDisplayArea.compareTo(secondUnusedDisplayArea);

                if (result == 0) {
                    // Any orientation other than PORTRAIT is treated as landscape here, so the
                    // fallback compares the other of the two.
                    Orientation nonCurrentOrientation = currentOrientation == Orientation.PORTRAIT ? Orientation.LANDSCAPE : Orientation.PORTRAIT;

                    // If the area unused in the current orientation is the same for both folios
                    // then look at the other orientation to determine the best match
                    firstUnusedDisplayArea = firstAreaNotUsed.get(nonCurrentOrientation);
                    secondUnusedDisplayArea = secondAreaNotUsed.get(nonCurrentOrientation);

                    // Lesser display area not used is better
                    result = -firstUnusedDisplayArea.compareTo(secondUnusedDisplayArea);
                }
            }
        }

        return result;
    }
}
