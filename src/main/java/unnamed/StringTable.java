package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class StringTable {
    private static int blockOffset;
    private static String[] defaultStrings;
    private static String[] blockStrings;
    private static int cachedBlockIndex;
    private static int[] blockSizes;

    public static final String getString(int strIndex) {
        int indexAfterSubtraction = strIndex;
        int blockIndex = 0;
        while (indexAfterSubtraction >= blockSizes[blockIndex]) {
            indexAfterSubtraction -= blockSizes[blockIndex];
            blockIndex++;
        }
        
        if (blockIndex == 0) {
            if (defaultStrings == null) {
                defaultStrings = loadStringBlock(0);
            }
            return defaultStrings[indexAfterSubtraction];
        } else {
            if (cachedBlockIndex != blockIndex) {
                blockStrings = loadStringBlock(blockIndex);
                cachedBlockIndex = blockIndex;
            }
            return blockStrings[indexAfterSubtraction];
        }
    }
    
    public static final void clearCache() {
        defaultStrings = null;
        blockStrings = null;
        cachedBlockIndex = -1;
    }
    
    private static String[] loadStringBlock(int block) {
    	Debugger.startTimer();
        String[] sts = null;
        byte[] data = ResourceLoader.getResourceBytes(blockOffset + block);
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        String allStr = null;
        String lnLengths = null;
        
        try {
            try {
                allStr = dis.readUTF();
                lnLengths = dis.readUTF();
            } finally {
            	ResourceLoader.closeStream(dis);
            }
        } catch (IOException e) {
        }
        
        int stringCount = lnLengths.length();
        sts = new String[stringCount];
        int offset = 0;
        for (int i = 0; i < stringCount; i++) {
            int len = lnLengths.charAt(i) & 0xffff;
            sts[i] = allStr.substring(offset, offset + len);
            offset += len;
        }
        Debugger.stopTimer();
        return sts;
    }
    
    public static final int skipWhitespace(String s, int offset) {
        int i = offset;
        int len = s.length();
        while (i < len) {
            char c = s.charAt(i);
            if ((c == '\r') || (c == '\n')) {
                i++;
                if ((i <= (len - 1))
                        && (((s.charAt(i) == '\r') || (s.charAt(i) == '\n')) && (s
                                .charAt(i) != c))) {
                    i++;
                }
                break;
            } else if ((c & 0xffff) <= 32) {
                i++;
            } else {
                break;
            }
        }
        return i;
    }
    
    public static final String getFormattedString(int strIndex, String[] args) {
        return formatString(getString(strIndex), args);
    }
    
    public static final String formatString(String src, String[] args) {
        int srcLen = src.length();
        StringBuffer buffer = new StringBuffer(srcLen);
        int srcOffset = 0;
        int state = 0;
        int stepSize = 0;
        
        while (srcOffset < srcLen) {
            switch (state) {
            case 0:
                if ('%' == src.charAt(srcOffset)) {
                    state = 1;
                    stepSize = 1;
                } else {
                    buffer.append(src.charAt(srcOffset));
                    stepSize = 1;
                }
                break;
            case 1:
                stepSize = appendArgument(buffer, src, srcOffset, args);
                state = 0;
                break;
            }
            srcOffset += stepSize;
        }
        
        return buffer.toString();
    }
    
    private static final int appendArgument(StringBuffer buffer, String src, int srcOffset, String[] args) {
        if ('%' == src.charAt(srcOffset)) {
            buffer.append('%');
        } else {
            int index = src.charAt(srcOffset) - '0';
            if (index >= 0 && index < args.length) {
                buffer.append(args[index]);
            }
        }
        return 1;
    }
    
    public static final void loadTable(DataInputStream dis) throws IOException {
    	Debugger.startTimer();
        blockOffset = dis.readUnsignedShort();
        int blkCount = dis.readUnsignedByte();
        blockSizes = new int[blkCount];
        for (int i = 0; i < blkCount; i++) {
            blockSizes[i] = dis.readUnsignedShort();
        }
        clearCache();
        Debugger.stopTimer();
    }
}
