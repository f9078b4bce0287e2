#!/usr/bin/env python3
"""Write res/values/public.xml: every resource the project defines under a name that a committed library R class
lists is pinned to that id; plus the fixed drawable id of ImageListAdapter."""
import os, re, glob
ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
RES = os.path.join(ROOT, 'src/main/res')
JAVA = os.path.join(ROOT, 'src/main/java')
LIBR = ['com/cylavo/pay/R.java', 'com/example/demo/R.java', 'com/qd/videorecorder/R.java',
        'com/valvavia/cyvelix/R.java', 'com/velriro/city/R.java']
lib = {}
for f in LIBR:
    t = None
    for line in open(os.path.join(JAVA, f)):
        m = re.search(r'class (\w+)', line)
        if m:
            t = m.group(1)
        m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-f]+);', line)
        if m and t:
            lib[(t, m.group(1))] = m.group(2)
defined = set()
for path in glob.glob(RES + '/*/*'):
    folder = os.path.basename(os.path.dirname(path)).split('-')[0]
    name = os.path.splitext(os.path.basename(path))[0]
    if folder == 'values':
        if name == 'public':
            continue
        text = open(path, encoding='utf-8').read()
        for m in re.finditer(r'<(string|color|dimen|style|attr|item|string-array|integer|bool|declare-styleable)\b([^>]*)>', text):
            tag, attrs = m.group(1), m.group(2)
            nm = re.search(r'name="([^"]+)"', attrs)
            if not nm:
                continue
            n = nm.group(1)
            if tag == 'item':
                tp = re.search(r'type="(\w+)"', attrs)
                if tp:
                    defined.add((tp.group(1), n))
            elif tag == 'string-array':
                defined.add(('array', n))
            elif tag == 'declare-styleable':
                continue
            elif tag == 'attr':
                if not n.startswith('android:'):
                    defined.add(('attr', n))
            else:
                defined.add((tag, n.replace('.', '_')))
    else:
        defined.add((folder, name))
        if folder in ('layout', 'menu'):
            for i in re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read()):
                defined.add(('id', i))
pins = {k: v for k, v in lib.items() if k in defined}
pins[('drawable', 'sns_add_item')] = '0x7f0200b1'
out = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
for (t, n), v in sorted(pins.items(), key=lambda kv: kv[1]):
    out.append('    <public type="%s" name="%s" id="%s" />' % (t, n, v))
out.append('</resources>\n')
open(RES + '/values/public.xml', 'w').write('\n'.join(out))
print(len(pins), 'pinned')
# an id made only by @+id must also be declared in values/ids.xml to be pinned
ids_path = RES + '/values/ids.xml'
text = open(ids_path, encoding='utf-8').read()
have = set(re.findall(r'<item type="id" name="(\w+)"', text))
extra = sorted(n for (t, n) in pins if t == 'id' and n not in have)
if extra:
    text = text.replace('</resources>', ''.join('    <item type="id" name="%s" />\n' % n for n in extra) + '</resources>')
    open(ids_path, 'w', encoding='utf-8').write(text)
