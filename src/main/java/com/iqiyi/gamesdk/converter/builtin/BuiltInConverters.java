package com.iqiyi.gamesdk.converter.builtin;

import a0g5s8aUx.d;

import a0g5s8aux.ab;

import java.io.IOException;

public class BuiltInConverters {

    static final class BooleanResponseConverter implements d<ab, Boolean> {
        static final BooleanResponseConverter INSTANCE = new BooleanResponseConverter();

        @Override
        public Boolean b(ab value) throws IOException {
            return convert(value);
        }

        public Boolean convert(ab value) throws IOException {
            return Boolean.valueOf(value.string());
        }
    }

    static final class ByteResponseConverter implements d<ab, Byte> {
        static final ByteResponseConverter INSTANCE = new ByteResponseConverter();

        @Override
        public Byte b(ab value) throws IOException {
            return convert(value);
        }

        public Byte convert(ab value) throws IOException {
            return Byte.valueOf(value.string());
        }
    }

    static final class CharacterResponseConverter implements d<ab, Character> {
        static final CharacterResponseConverter INSTANCE = new CharacterResponseConverter();

        @Override
        public Character b(ab value) throws IOException {
            return convert(value);
        }

        public Character convert(ab value) throws IOException {
            String string = value.string();
            if (string.length() != 1) {
                throw new IOException("Expected body of length 1 for Character conversion but was " + string.length());
            }
            return string.charAt(0);
        }
    }

    static final class DoubleResponseConverter implements d<ab, Double> {
        static final DoubleResponseConverter INSTANCE = new DoubleResponseConverter();

        @Override
        public Double b(ab value) throws IOException {
            return convert(value);
        }

        public Double convert(ab value) throws IOException {
            return Double.valueOf(value.string());
        }
    }

    static final class FloatResponseConverter implements d<ab, Float> {
        static final FloatResponseConverter INSTANCE = new FloatResponseConverter();

        @Override
        public Float b(ab value) throws IOException {
            return convert(value);
        }

        public Float convert(ab value) throws IOException {
            return Float.valueOf(value.string());
        }
    }

    static final class IntegerResponseConverter implements d<ab, Integer> {
        static final IntegerResponseConverter INSTANCE = new IntegerResponseConverter();

        @Override
        public Integer b(ab value) throws IOException {
            return convert(value);
        }

        public Integer convert(ab value) throws IOException {
            return Integer.valueOf(value.string());
        }
    }

    static final class LongResponseConverter implements d<ab, Long> {
        static final LongResponseConverter INSTANCE = new LongResponseConverter();

        @Override
        public Long b(ab value) throws IOException {
            return convert(value);
        }

        public Long convert(ab value) throws IOException {
            return Long.valueOf(value.string());
        }
    }

    static final class ShortResponseConverter implements d<ab, Short> {
        static final ShortResponseConverter INSTANCE = new ShortResponseConverter();

        @Override
        public Short b(ab value) throws IOException {
            return convert(value);
        }

        public Short convert(ab value) throws IOException {
            return Short.valueOf(value.string());
        }
    }

    static final class StringResponseConverter implements d<ab, String> {
        static final StringResponseConverter INSTANCE = new StringResponseConverter();

        @Override
        public String b(ab value) throws IOException {
            return convert(value);
        }

        public String convert(ab value) throws IOException {
            return value.string();
        }
    }
}
