/*
 * Holds Retrofit response converters that read the whole body as a string and turn it into a
 * String, a Boolean, a number type or a single Character. Each converter is stateless and exposed
 * through one static INSTANCE, which BuiltInConverterFactory hands out by target type. A parse
 * failure surfaces as an exception from the valueOf call, or as an IOException for Character.
 */
package com.iqiyi.gamesdk.converter.builtin;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import java.io.IOException;

public class BuiltInConverters {

    static final class BooleanResponseConverter implements Converter<ResponseBody, Boolean> {
        static final BooleanResponseConverter INSTANCE = new BooleanResponseConverter();

        @Override
        public Boolean convert(ResponseBody value) throws IOException {
            // Boolean.valueOf never throws. Only "true", in any case, gives true, so "1" or "yes"
            // give false.
            return Boolean.valueOf(value.string());
        }
    }

    static final class ByteResponseConverter implements Converter<ResponseBody, Byte> {
        static final ByteResponseConverter INSTANCE = new ByteResponseConverter();

        @Override
        public Byte convert(ResponseBody value) throws IOException {
            // Byte range is -128 to 127, so a body such as "200" throws NumberFormatException.
            return Byte.valueOf(value.string());
        }
    }

    static final class CharacterResponseConverter implements Converter<ResponseBody, Character> {
        static final CharacterResponseConverter INSTANCE = new CharacterResponseConverter();

        @Override
        public Character convert(ResponseBody value) throws IOException {
            String string = value.string();
            // The body must be exactly one char. "ab" fails with "but was 2", and an empty body
            // fails with 0.
            if (string.length() != 1) {
                throw new IOException("Expected body of length 1 for Character conversion but was " + string.length());
            }
            return string.charAt(0);
        }
    }

    static final class DoubleResponseConverter implements Converter<ResponseBody, Double> {
        static final DoubleResponseConverter INSTANCE = new DoubleResponseConverter();

        @Override
        public Double convert(ResponseBody value) throws IOException {
            // Double.valueOf trims surrounding whitespace and accepts forms such as "1e3", which
            // gives 1000.0.
            return Double.valueOf(value.string());
        }
    }

    static final class FloatResponseConverter implements Converter<ResponseBody, Float> {
        static final FloatResponseConverter INSTANCE = new FloatResponseConverter();

        @Override
        public Float convert(ResponseBody value) throws IOException {
            return Float.valueOf(value.string());
        }
    }

    static final class IntegerResponseConverter implements Converter<ResponseBody, Integer> {
        static final IntegerResponseConverter INSTANCE = new IntegerResponseConverter();

        @Override
        public Integer convert(ResponseBody value) throws IOException {
            // Integer.valueOf does not trim, so "42\n" throws NumberFormatException, as does
            // "3.5".
            return Integer.valueOf(value.string());
        }
    }

    static final class LongResponseConverter implements Converter<ResponseBody, Long> {
        static final LongResponseConverter INSTANCE = new LongResponseConverter();

        @Override
        public Long convert(ResponseBody value) throws IOException {
            return Long.valueOf(value.string());
        }
    }

    static final class ShortResponseConverter implements Converter<ResponseBody, Short> {
        static final ShortResponseConverter INSTANCE = new ShortResponseConverter();

        @Override
        public Short convert(ResponseBody value) throws IOException {
            return Short.valueOf(value.string());
        }
    }

    static final class StringResponseConverter implements Converter<ResponseBody, String> {
        static final StringResponseConverter INSTANCE = new StringResponseConverter();

        @Override
        public String convert(ResponseBody value) throws IOException {
            // Returns the body text unchanged. ResponseBody.string() reads the whole body into
            // memory at once.
            return value.string();
        }
    }
}
